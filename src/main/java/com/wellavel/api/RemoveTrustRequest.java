/*
 * Owner request to remove a trust identified by Key; RemoveTrustByIdRequest builds on it and
 * renames Type again.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class RemoveTrustRequest extends OwnerServiceRequest {
    @SerializedName("Key")
    public String Key;

    public RemoveTrustRequest() {
        super();
        Type = "RemoveTrustRequest";
    }
}
