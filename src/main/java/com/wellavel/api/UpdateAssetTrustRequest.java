/*
 * Owner request that carries a list of AssetTrustFieldUpdate entries for the asset trust named by
 * AssetTrustId, with Type set to the class name.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@SuppressWarnings("all")
public class UpdateAssetTrustRequest extends OwnerServiceRequest {
    public UpdateAssetTrustRequest() { Type = "UpdateAssetTrustRequest"; }

    @SerializedName("AssetTrustId")
    public String AssetTrustId;

    @SerializedName("Updates")
    public ArrayList<AssetTrustFieldUpdate> Updates;


}
