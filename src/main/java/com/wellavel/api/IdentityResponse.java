/*
 * Service response returning one identity Id with its own Type tag.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class IdentityResponse extends ServiceResponse {
    public IdentityResponse() {
        Type = "IdentityResponse";
    }

    @SerializedName("Id")
    public String Id;
}
