/*
 * Service response carrying a single watermark string and its own Type tag.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class GetWatermarkResponse extends ServiceResponse {
    public GetWatermarkResponse() {
        Type = "GetWatermarkResponse";
    }

    @SerializedName("Watermark")
    public String Watermark;
}
