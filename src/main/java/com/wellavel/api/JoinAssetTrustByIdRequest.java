/*
 * Membership request to join an asset trust identified by Id.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class JoinAssetTrustByIdRequest extends AssetTrustMembershipRequest {
    public JoinAssetTrustByIdRequest() {
        Type = "JoinAssetTrustByIdRequest";
    }

    @SerializedName("Id")
    public String Id;
}
