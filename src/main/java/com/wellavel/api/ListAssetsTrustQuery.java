package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

/**
 * Inherits ResultOptions; adds only AssetTrustId, described below.
 */
public class ListAssetsTrustQuery extends ListAssetsQuery {
    public ListAssetsTrustQuery() {
        Type = "ListAssetsTrustQuery";
    }

    // If specified, results will be limited to Asset Trust
    @SerializedName("AssetTrustId")
    public String AssetTrustId;
}
