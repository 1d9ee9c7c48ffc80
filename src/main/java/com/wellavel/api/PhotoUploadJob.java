/*
 * Job wrapper holding one asset to upload, tagged under the JSON key __type.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class PhotoUploadJob {
    @SerializedName("__type")
    public String Type = "PhotoUploadJob";
    @SerializedName("Asset")
    public AssetBase Asset;
}
