/*
 * Trust removal that adds an Id to the inherited Key; this constructor runs last in the chain, so
 * its Type value is kept.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class RemoveTrustByIdRequest extends RemoveTrustRequest {
    @SerializedName("Id")
    public String Id;

    public RemoveTrustByIdRequest() {
        super();
        Type = "RemoveTrustByIdRequest";
    }
}
