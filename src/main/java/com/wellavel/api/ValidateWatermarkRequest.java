/*
 * Owner request that carries one Watermark string, with the inherited Type set to the class name.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("all")
public class ValidateWatermarkRequest extends OwnerServiceRequest {
    public ValidateWatermarkRequest() { Type = "ValidateWatermarkRequest"; }

    @SerializedName("Watermark")
    public String Watermark;

}
