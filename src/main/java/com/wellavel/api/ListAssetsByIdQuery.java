/*
 * Asset-list query restricted to the assets named in AssetIds.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ListAssetsByIdQuery extends ListAssetsQuery {
    public ListAssetsByIdQuery() {
        Type = "ListAssetsByIdQuery";
    }

    @SerializedName("AssetIds")
    public ArrayList<String> AssetIds;
}
