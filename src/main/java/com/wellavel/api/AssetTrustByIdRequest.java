package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class AssetTrustByIdRequest extends AssetTrustRequest {
    /**
     * Runs after the AssetTrustRequest constructor, so this tag replaces the base tag.
     */
    public AssetTrustByIdRequest() {
        Type = "AssetTrustByIdRequest";
    }

    /**
     * Id of the AssetTrust to return or manipulate
     */
    @SerializedName("Id")
    public String Id;
}
