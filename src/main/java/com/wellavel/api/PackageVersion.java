/*
 * Pairs a package name with a minimum Version, tagged "PackageVersion".
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class PackageVersion {
    @SerializedName("__type")
    public String Type = "PackageVersion";

    @SerializedName("Name")
    public String Name;

    @SerializedName("MinVersion")
    public Version MinVersion;
}
