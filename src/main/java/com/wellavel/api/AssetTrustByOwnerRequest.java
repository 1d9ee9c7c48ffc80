package com.wellavel.api;

/**
 * Request all trusts where this owner is the administrator
 */
public class AssetTrustByOwnerRequest extends AssetTrustRequest {
    /**
     * Only the tag set here separates this from the member-based requests.
     */
    public AssetTrustByOwnerRequest() {
        Type = "AssetTrustByOwnerRequest";
    }
}
