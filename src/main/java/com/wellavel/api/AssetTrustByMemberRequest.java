package com.wellavel.api;

/**
 * Request list of trusts where this owner is a member
 */
public class AssetTrustByMemberRequest extends AssetTrustRequest {
    /**
     * Has no fields of its own. Only __type distinguishes it from the owner queries.
     */
    public AssetTrustByMemberRequest() {
        Type = "AssetTrustByMemberRequest";
    }
}
