package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class AssetTrustDiscovery {
    public AssetTrustDiscovery() {
        Type = "AssetTrustDiscovery";
    }

    @SerializedName("__type")
    public String Type;

    /**
     * Set of coordinates designating a single point of discovery for this trust
     */
    @SerializedName("Location")
    public CoordinatePair Location;

    /**
     * Boxed Boolean, so null means unset and is distinct from false.
     */
    @SerializedName("IsDiscoverable")
    public Boolean IsDiscoverable;
}
