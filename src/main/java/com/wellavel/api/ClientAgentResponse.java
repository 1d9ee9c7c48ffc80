/*
 * Service response that lists ClientAgent records under the JSON key ClientAgents and sets its own
 * Type discriminator.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ClientAgentResponse extends ServiceResponse {
    public ClientAgentResponse() {
        Type = "ClientAgentResponse";
    }

    @SerializedName("ClientAgents")
    public ArrayList<ClientAgent> ClientAgents;
}
