/*
 * Ping reply naming the component that answered; the constructor sets Type after super().
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class ServicePingResponse extends ServiceResponse {
    @SerializedName("ComponentName")
    public String ComponentName;

    public ServicePingResponse() {
        super();
        Type = "ServicePingResponse";
    }
}
