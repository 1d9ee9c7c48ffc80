package com.wellavel.api;

/**
 * Request list of owned and member trusts
 */
public class AssetTrustByOwnerOrMemberRequest extends AssetTrustRequest {
    /**
     * Same shape as the owner and member requests; only the __type value differs.
     */
    public AssetTrustByOwnerOrMemberRequest() {
        Type = "AssetTrustByOwnerOrMemberRequest";
    }
}
