/*
 * E-mail job that adds recipient names, asset-trust identity, two counts and a list of image paths
 * to the base template fields; its constructor replaces the base Type tag, so the JSON carries
 * "EventEndingEmailJob".
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EventEndingEmailJob extends EmailNotificationJob {
    public EventEndingEmailJob() {
        Type = "EventEndingEmailJob";
    }

    @SerializedName("OwnerId")
    public String OwnerId;

    @SerializedName("FirstName")
    public String FirstName;

    @SerializedName("FullName")
    public String FullName;

    @SerializedName("AssetTrustName")
    public String AssetTrustName;

    @SerializedName("AssetTrustId")
    public String AssetTrustId;

    /**
     * Primitive counts default to 0 when unset.
     */
    @SerializedName("ContributorCount")
    public int ContributorCount;

    @SerializedName("ParticipantCount")
    public int ParticipantCount;

    @SerializedName("ImagePaths")
    public ArrayList<String> ImagePaths;
}
