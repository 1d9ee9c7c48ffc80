/*
 * Versioned record of one authentication token, with its expiration date, the platform it belongs
 * to and the user id on that platform. Version is a primitive int and defaults to 0.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class AuthenticationData implements IVersioned {
    public AuthenticationData() {
        Type = "AuthenticationData";
    }

    /**
     * Type declaration
     */
    @SerializedName("__type")
    public String Type;

    @SerializedName("Token")
    public String Token;

    @SerializedName("ExpirationDate")
    public Date ExpirationDate;

    @SerializedName("Platform")
    public String Platform;

    @SerializedName("UserId")
    public String UserId;

    @SerializedName("Version")
    public int Version;
}
