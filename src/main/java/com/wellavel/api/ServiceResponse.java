/*
 * Base response holding a version, sets of status and client-message flags, and error text;
 * subclasses rename Type in their constructors.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

import java.util.EnumSet;

public class ServiceResponse implements IVersioned {
    @SerializedName("__type")
    public String Type = "ServiceResponse";
    @SerializedName("Version")
    public int Version;
    /**
     * A set, so one response can carry several ResponseStatus values at once, or none if it is
     * empty; it stays null when absent from JSON.
     */
    @SerializedName("Status")
    public EnumSet<ResponseStatus> Status;
    @SerializedName("ClientMessage")
    public EnumSet<ClientMessageFlags> ClientMessage;
    @SerializedName("Error")
    public String Error;
}
