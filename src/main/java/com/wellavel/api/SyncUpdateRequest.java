/*
 * Owner request that lists asset ids with an OriginClientId; TrustSyncUpdateRequest extends it,
 * and its constructor runs after this one, so its Type value is the one kept.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@SuppressWarnings("all")
public class SyncUpdateRequest extends OwnerServiceRequest {
    public SyncUpdateRequest() { Type = "SyncUpdateRequest"; }


    @SerializedName("OriginClientId")
    public String OriginClientId;

    @SerializedName("AssetIds")
    public ArrayList<String> AssetIds;

}
