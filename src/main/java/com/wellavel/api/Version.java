/*
 * Mirrors a version made of Major, Minor, Build and Revision ints plus MajorRevision and
 * MinorRevision shorts; it has no "__type" field.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("all")
public class Version {
    @SerializedName("Major")
    public int Major;

    @SerializedName("Minor")
    public int Minor;

    @SerializedName("Build")
    public int Build;

    @SerializedName("Revision")
    public int Revision;

    @SerializedName("MajorRevision")
    public short MajorRevision;

    @SerializedName("MinorRevision")
    public short MinorRevision;

}
