/*
 * Minimal versioned credential record that holds only its __type discriminator and a data Version.
 * Version is a primitive int, so it reads as 0 when the data does not supply it.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

// Authentication credential instance
public class AuthenticationCredentials implements IVersioned {
    public AuthenticationCredentials() {
        Type = "AuthenticationCredentials";
    }

    /**
     * Type declaration
     */
    @SerializedName("__type")
    public String Type;

    @SerializedName("Version")
    public int Version;
}
