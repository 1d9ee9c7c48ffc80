/*
 * PhotoContainer from a social platform, adding the platform name and the album's id on that
 * platform.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class SocialMediaAlbum extends PhotoContainer {
    @SerializedName("Platform")
    public String Platform;
    @SerializedName("IdOnPlatform")
    public String IdOnPlatform;

    public SocialMediaAlbum() {
        super();
        // Replaces the PhotoContainer value set by the inherited field initializer.
        Type = "SocialMediaAlbum";
    }
}
