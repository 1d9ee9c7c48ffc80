package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class AssetTrustMembershipRequest extends OwnerServiceRequest {
    public AssetTrustMembershipRequest() {
        // Overrides the tag from the OwnerServiceRequest constructor, which runs first.
        Type = "AssetTrustMembershipRequest";
    }

    /**
     * Key string identifying the AssetTrust this user wishes to associate with
     */
    @SerializedName("Key")
    public String Key;
}
