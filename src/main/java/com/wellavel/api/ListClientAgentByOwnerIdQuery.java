/*
 * Client-agent query carrying a single Id and its own Type tag.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class ListClientAgentByOwnerIdQuery extends GetClientAgentQuery {
    public ListClientAgentByOwnerIdQuery() {
        Type = "ListClientAgentByOwnerIdQuery";
    }

    @SerializedName("Id")
    public String Id;
}
