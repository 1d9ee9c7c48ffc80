/*
 * Owner request carrying one ClientAgent to save; the field shares its type's name, and Type is
 * set after super().
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class SaveClientAgentRequest extends OwnerServiceRequest {
    @SerializedName("ClientAgent")
    public ClientAgent ClientAgent;

    public SaveClientAgentRequest() {
        super();
        Type = "SaveClientAgentRequest";
    }
}
