/*
 * Adds an AssetTrustId to SyncUpdateRequest; its constructor runs after the parent's, so Type ends
 * as "TrustSyncUpdateRequest".
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("all")
public class TrustSyncUpdateRequest extends SyncUpdateRequest {
    public TrustSyncUpdateRequest() { Type = "TrustSyncUpdateRequest"; }

    @SerializedName("AssetTrustId")
    public String AssetTrustId;

}
