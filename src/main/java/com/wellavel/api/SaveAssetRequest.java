/*
 * Owner request carrying one asset to save; Type is set after super(), so this class name is kept.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class SaveAssetRequest extends OwnerServiceRequest {
    @SerializedName("Asset")
    public AssetBase Asset;

    public SaveAssetRequest() {
        super();
        Type = "SaveAssetRequest";
    }
}
