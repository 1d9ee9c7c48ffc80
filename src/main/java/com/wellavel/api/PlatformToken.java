/*
 * Token issued by a named platform for a user's id on that platform, tagged under __type.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class PlatformToken {
    @SerializedName("__type")
    public String Type = "PlatformToken";
    @SerializedName("IdOnPlatform")
    public String IdOnPlatform;
    @SerializedName("Platform")
    public String Platform;
    @SerializedName("Token")
    public String Token;
}
