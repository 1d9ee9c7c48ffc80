/*
 * Asset query selecting one asset by Id, with result options declared here because interface
 * fields are static constants.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class GetAssetByIdQuery extends GetAssetQuery implements IQueryWithResultOptions {
    public GetAssetByIdQuery() {
        Type = "GetAssetByIdQuery";
    }

    @SerializedName("ResultOptions")
    public QueryResultOptions ResultOptions;

    @SerializedName("Id")
    public String Id;
}
