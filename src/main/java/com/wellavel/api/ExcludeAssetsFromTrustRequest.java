/*
 * Trust-inclusion request listing the asset ids to take out of a trust; the constructor sets its
 * Type tag.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ExcludeAssetsFromTrustRequest extends TrustInclusionRequest {
    public ExcludeAssetsFromTrustRequest() {
        Type = "ExcludeAssetsFromTrustRequest";
    }

    @SerializedName("AssetIds")
    public ArrayList<String> AssetIds;
}
