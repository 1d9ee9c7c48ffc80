/*
 * Asset trust request that looks up trusts by a geographic point. It uses nullable Double
 * coordinates, so an unset value stays null instead of becoming 0.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class AssetTrustByLocationRequest extends AssetTrustRequest {
    public AssetTrustByLocationRequest() {
        Type = "AssetTrustByLocationRequest";
    }

    @SerializedName("Latitude")
    public Double Latitude;

    @SerializedName("Longitude")
    public Double Longitude;
}
