/*
 * Service response carrying only a tracking id, with the inherited Type tag set to this class
 * name.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class DeferredOperationResponse extends ServiceResponse {
    public DeferredOperationResponse() {
        Type = "DeferredOperationResponse";
    }

    @SerializedName("TrackingId")
    public String TrackingId;
}
