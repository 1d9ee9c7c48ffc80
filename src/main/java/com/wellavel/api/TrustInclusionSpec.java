/*
 * Holds only a "__type" field, which its field initializer sets to "TrustInclusionSpec".
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("all")
public class TrustInclusionSpec {
    @SerializedName("__type")
    public String Type = "TrustInclusionSpec";
}
