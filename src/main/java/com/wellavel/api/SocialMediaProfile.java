/*
 * UserProfile from a social platform: platform name, the user's id there, an access token and a
 * map of string attributes.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class SocialMediaProfile extends UserProfile {
    @SerializedName("Platform")
    public String Platform;
    @SerializedName("PlatformUserId")
    public String PlatformUserId;
    @SerializedName("AccessToken")
    public String AccessToken;
    @SerializedName("Attributes")
    public HashMap<String, String> Attributes;

    public SocialMediaProfile() {
        super();
        // Set after super(), so it replaces the Type value UserProfile set.
        Type = "SocialMediaProfile";
    }
}
