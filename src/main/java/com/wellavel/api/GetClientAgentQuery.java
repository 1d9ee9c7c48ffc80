/*
 * Base client-agent query that holds only its "__type" tag.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class GetClientAgentQuery {
    @SerializedName("__type")
    public String Type = "GetClientAgentQuery";
}
