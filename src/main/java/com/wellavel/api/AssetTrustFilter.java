package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

// Filter applied to an AssetTrust
public class AssetTrustFilter {
    /**
     * Holds only its __type tag; no filter criteria are defined here.
     */
    public AssetTrustFilter() {
        Type = "AssetTrustFilter";
    }

    @SerializedName("__type")
    public String Type;

}
