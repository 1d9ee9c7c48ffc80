/*
 * Owner-scoped request that wraps one client-agent query and sets its own Type tag.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class GetClientAgentRequest extends OwnerServiceRequest {
    public GetClientAgentRequest() {
        Type = "GetClientAgentRequest";
    }

    @SerializedName("Query")
    public GetClientAgentQuery Query;
}
