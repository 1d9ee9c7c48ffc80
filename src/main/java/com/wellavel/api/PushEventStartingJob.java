/*
 * Push notification job for an asset trust about to start, carrying the trust's id and name, the
 * owner id and the start time.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class PushEventStartingJob extends PushNotificationJob {
    @SerializedName("AssetTrustId")
    public String AssetTrustId;
    @SerializedName("AssetTrustName")
    public String AssetTrustName;
    @SerializedName("OwnerId")
    public String OwnerId;
    @SerializedName("StartTime")
    public Date StartTime;

    public PushEventStartingJob() {
        super();
        // Runs after super(), so this name replaces the Type value PushNotificationJob set.
        Type = "PushEventStartingJob";
    }
}
