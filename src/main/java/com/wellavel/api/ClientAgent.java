package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class ClientAgent implements IVersioned {
    public ClientAgent() {
        Type = "ClientAgent";
    }

    /**
     * Type declaration
     */
    @SerializedName("__type")
    public String Type;


    @SerializedName("Id")
    public String Id;

    /**
     * User facing name identifying the agent instance
     */
    @SerializedName("Name")
    public String Name;

    /**
     * Last time this agent instance was active
     */
    @SerializedName("LastActive")
    public Date LastActive;

    /**
     * Primitive, so a missing Version reads as 0. Id, Name and LastActive start as null.
     */
    @SerializedName("Version")
    public int Version;
}
