/*
 * Extends ListAssetsQuery with an OriginClientId and an AssetTrustId, each serialized under its
 * own name, and sets the inherited Type to the class name.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("all")
public class SyncAssetsTrustQuery extends ListAssetsQuery {
    public SyncAssetsTrustQuery() { Type = "SyncAssetsTrustQuery"; }

    @SerializedName("OriginClientId")
    public String OriginClientId;

    @SerializedName("AssetTrustId")
    public String AssetTrustId;

}
