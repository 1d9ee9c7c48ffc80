/*
 * Service response carrying one photo asset; the constructor renames the inherited Type after
 * super() runs.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class PhotoUploadResponse extends ServiceResponse {
    @SerializedName("Photo")
    public AssetBase Photo;

    public PhotoUploadResponse() {
        super();
        Type = "PhotoUploadResponse";
    }
}
