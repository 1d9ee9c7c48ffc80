/*
 * Versioned request that wraps an IdentityData payload, which carries its own separate type tag
 * and version.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class GetIdentityRequest implements IVersioned {
    public GetIdentityRequest() {
        Type = "GetIdentityRequest";
    }

    @SerializedName("Version")
    public int Version;

    @SerializedName("__type")
    public String Type;

    @SerializedName("IdentityData")
    public IdentityData IdentityData;
}
