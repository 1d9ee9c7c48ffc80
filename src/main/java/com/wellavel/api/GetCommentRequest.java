/*
 * Base comment request that carries its own type tag, owner id, client id and version instead of
 * extending OwnerServiceRequest.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class GetCommentRequest implements IOwned, IClientOwned, IVersioned {
    public GetCommentRequest() {
        Type = "GetCommentRequest";
    }

    @SerializedName("__type")
    public String Type;

    @SerializedName("OwnerId")
    public String OwnerId;

    @SerializedName("ClientId")
    public String ClientId;

    @SerializedName("Version")
    public int Version;

    /**
     * Implements IOwned; it writes this instance field, not the interface constant.
     */
    public void setOwnerId(String value) {
        OwnerId = value;
    }
}
