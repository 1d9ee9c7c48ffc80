/*
 * Stand-alone job payload, extending no base, that names a social platform, an owner, the client
 * that started it and all client ids involved.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ExtractSocialMediaAssetsJob {
    public ExtractSocialMediaAssetsJob() {
        Type = "ExtractSocialMediaAssetsJob";
    }

    @SerializedName("__type")
    public String Type;

    @SerializedName("Platform")
    public String Platform;

    @SerializedName("OwnerId")
    public String OwnerId;

    @SerializedName("OriginClientId")
    public String OriginClientId;

    @SerializedName("AllClientIds")
    public ArrayList<String> AllClientIds;
}
