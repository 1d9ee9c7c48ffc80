/*
 * Ties an owner id and an asset trust id to a TrustInclusionSpec; like that class, it sets Type
 * with a field initializer rather than a constructor.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("all")
public class TrustInclusionUpdateJob {
    @SerializedName("__type")
    public String Type = "TrustInclusionUpdateJob";

    @SerializedName("OwnerId")
    public String OwnerId;

    @SerializedName("AssetTrustId")
    public String AssetTrustId;

    @SerializedName("InclusionSpec")
    public TrustInclusionSpec InclusionSpec;

}
