/*
 * Job payload that Gson maps by field name and that describes a photo asset to add to an external
 * social container. OwnerId, Platform and AccessToken identify the account, ContainerId and
 * AssetId name the target and the asset, and SourceUrl and PhotoName describe the image.
 */
package com.wellavel.api;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

public class AddPhotoToSocialContainerJob {
    public AddPhotoToSocialContainerJob() {
        // Sets the __type discriminator written into the JSON.
        Type = "AddPhotoToSocialContainerJob";
    }

    @SerializedName("__type")
    public String Type;

    @SerializedName("OwnerId")
    public String OwnerId;

    @SerializedName("Platform")
    public String Platform;

    @SerializedName("AccessToken")
    public String AccessToken;

    @SerializedName("ContainerId")
    public String ContainerId;

    @SerializedName("AssetId")
    public String AssetId;

    @SerializedName("SourceUrl")
    public Uri SourceUrl;

    @SerializedName("PhotoName")
    public String PhotoName;
}
