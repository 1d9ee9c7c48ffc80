/*
 * Versioned request carrying a UserProfile to save; it implements IVersioned itself rather than
 * extending a request base class.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class SaveProfileRequest implements IVersioned {
    @SerializedName("__type")
    public String Type = "SaveProfileRequest";
    @SerializedName("Version")
    public int Version;
    @SerializedName("UserProfile")
    public UserProfile UserProfile;
}
