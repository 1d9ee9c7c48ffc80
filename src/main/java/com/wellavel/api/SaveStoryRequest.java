/*
 * Versioned request that saves a Story for an owner and a client, declaring IVersioned, IOwned and
 * IClientOwned itself.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class SaveStoryRequest implements IVersioned, IOwned, IClientOwned {
    @SerializedName("__type")
    public String Type = "SaveStoryRequest";
    @SerializedName("Version")
    public int Version;
    @SerializedName("OwnerId")
    public String OwnerId;
    @SerializedName("ClientId")
    public String ClientId;
    @SerializedName("Story")
    public Story Story;

    /**
     * Plain setter; OwnerId is public, so writing it directly has the same effect.
     */
    public void setOwnerId(String s) { OwnerId = s; }
}
