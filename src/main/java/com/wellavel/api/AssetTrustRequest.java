package com.wellavel.api;

/**
 * Asset trust service request base class
 */
public class AssetTrustRequest extends OwnerServiceRequest {
    /**
     * Base for the trust queries. Each subclass constructor replaces this tag afterwards.
     */
    public AssetTrustRequest() {
        Type = "AssetTrustRequest";
    }
}
