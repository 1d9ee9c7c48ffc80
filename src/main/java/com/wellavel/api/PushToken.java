/*
 * Device push token paired with the PushPlatform it belongs to, tagged under __type.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class PushToken {
    @SerializedName("__type")
    public String Type = "PushToken";
    @SerializedName("Platform")
    public PushPlatform Platform;
    @SerializedName("Token")
    public String Token;
}
