/*
 * Versioned base for password requests; subclasses replace the Type tag in their constructors.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class PasswordRequest implements IVersioned {
    public PasswordRequest() {
        Type = "PasswordRequest";
    }

    @SerializedName("__type")
    public String Type;

    @SerializedName("Version")
    public int Version;
}
