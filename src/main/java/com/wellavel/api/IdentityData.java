/*
 * Versioned identity payload pairing a platform name with a token, tagged "IdentityData" and
 * nested inside GetIdentityRequest.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class IdentityData implements IVersioned {
    public IdentityData() {
        Type = "IdentityData";
    }

    @SerializedName("__type")
    public String Type;

    @SerializedName("Platform")
    public String Platform;

    @SerializedName("Token")
    public String Token;

    @SerializedName("Version")
    public int Version;
}
