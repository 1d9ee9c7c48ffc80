/*
 * Asset response holding a page of assets; HasMore is a boxed Boolean, so it may be null when
 * absent.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetAssetListResponse extends GetAssetResponse {
    public GetAssetListResponse() {
        Type = "GetAssetListResponse";
    }

    @SerializedName("Assets")
    public ArrayList<AssetBase> Assets;

    @SerializedName("HasMore")
    public Boolean HasMore;
}
