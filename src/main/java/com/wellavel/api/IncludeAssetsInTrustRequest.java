/*
 * Trust-inclusion request listing asset ids to add to a trust; counterpart to the exclude request.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class IncludeAssetsInTrustRequest extends TrustInclusionRequest {
    public IncludeAssetsInTrustRequest() {
        Type = "IncludeAssetsInTrustRequest";
    }

    @SerializedName("AssetIds")
    public ArrayList<String> AssetIds;
}
