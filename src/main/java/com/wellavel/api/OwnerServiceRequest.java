/*
 * Common base for owner-scoped requests, holding the type tag, version, owner id and client id
 * that subclasses inherit; subclass constructors overwrite Type after this constructor runs.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class OwnerServiceRequest implements IVersioned, IOwned, IClientOwned {
    public OwnerServiceRequest() {
        Type = "OwnerServiceRequest";
    }

    @SerializedName("__type")
    public String Type;

    @SerializedName("Version")
    public int Version;

    @SerializedName("OwnerId")
    public String OwnerId;

    @SerializedName("ClientId")
    public String ClientId;

    public void setOwnerId(String value) {
        OwnerId = value;
    }
}
