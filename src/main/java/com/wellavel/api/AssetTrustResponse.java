/*
 * Service response that holds the asset trusts a request returned. The list is serialized under
 * the JSON key Values, and the class sets its own Type discriminator.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AssetTrustResponse extends ServiceResponse {
    public AssetTrustResponse() {
        Type = "AssetTrustResponse";
    }

    /**
     * Array of requested assettrust objects
     */
    @SerializedName("Values")
    public ArrayList<AssetTrust> Values;
}
