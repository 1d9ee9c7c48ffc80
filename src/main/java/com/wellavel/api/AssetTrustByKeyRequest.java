package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

/**
 * Request an AssetTrust by its key
 */
public class AssetTrustByKeyRequest extends AssetTrustRequest {
    /**
     * Replaces the tag that the AssetTrustRequest constructor set first.
     */
    public AssetTrustByKeyRequest() {
        Type = "AssetTrustByKeyRequest";
    }
    /**
     * Key of the AssetTrust
     */
    @SerializedName("Key")
    public String Key;
}
