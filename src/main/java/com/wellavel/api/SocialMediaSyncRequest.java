/*
 * Owner request to sync social media that names the originating client in OriginClientId; Type is
 * set after super().
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class SocialMediaSyncRequest extends OwnerServiceRequest {
    @SerializedName("OriginClientId")
    public String OriginClientId;

    public SocialMediaSyncRequest() {
        super();
        Type = "SocialMediaSyncRequest";
    }
}
