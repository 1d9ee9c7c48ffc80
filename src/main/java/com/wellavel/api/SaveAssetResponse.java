/*
 * Service response returning the saved asset under SavedAsset; the constructor renames the
 * inherited Type.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class SaveAssetResponse extends ServiceResponse {
    @SerializedName("SavedAsset")
    public AssetBase SavedAsset;

    public SaveAssetResponse() {
        super();
        Type = "SaveAssetResponse";
    }
}
