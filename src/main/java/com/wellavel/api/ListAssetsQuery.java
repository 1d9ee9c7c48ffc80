/*
 * Base asset-list query that holds its own result options, since the interface only declares a
 * static constant.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class ListAssetsQuery extends GetAssetQuery implements IQueryWithResultOptions {
    public ListAssetsQuery() {
        Type = "ListAssetsQuery";
    }

    @SerializedName("ResultOptions")
    public QueryResultOptions ResultOptions;
}
