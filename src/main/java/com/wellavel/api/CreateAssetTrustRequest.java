/*
 * Owner request to create an asset trust. It gives the trust's name, key and key expiry, its
 * discovery settings, its share filters and its photo visibility rule.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;

public class CreateAssetTrustRequest extends OwnerServiceRequest {
    public CreateAssetTrustRequest() {
        Type = "CreateAssetTrustRequest";
    }

    @SerializedName("Name")
    public String Name;

    @SerializedName("KeyExpires")
    public Date KeyExpires;

    @SerializedName("Key")
    public String Key;

    @SerializedName("Discovery")
    public AssetTrustDiscovery Discovery;

    /**
     * The JSON key here is Filters, while AssetTrust keeps the same kind of list under
     * ShareFilters.
     */
    @SerializedName("Filters")
    public ArrayList<AssetTrustFilter> Filters;

    @SerializedName("PhotoVisibility")
    public TrustPhotoVisibilityRule PhotoVisibility;
}
