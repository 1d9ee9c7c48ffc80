/*
 * Owner request that names one trust by the string in Trust, with Type set to the class name.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("all")
public class TrustInclusionRequest extends OwnerServiceRequest {
    public TrustInclusionRequest() { Type = "TrustInclusionRequest"; }
    @SerializedName("Trust")
    public String Trust;

}
