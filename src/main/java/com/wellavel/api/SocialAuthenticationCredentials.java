/*
 * Credentials from a social platform: the platform name as a string and an access token, with Type
 * set after super().
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class SocialAuthenticationCredentials extends AuthenticationCredentials {
    @SerializedName("Platform")
    public String Platform;
    @SerializedName("AccessToken")
    public String AccessToken;

    public SocialAuthenticationCredentials() {
        super();
        Type = "SocialAuthenticationCredentials";
    }
}
