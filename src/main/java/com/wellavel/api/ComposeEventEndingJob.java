/*
 * Job payload that Gson maps by field name. It identifies an asset trust event by owner, trust id
 * and trust name, and gives the time the event ends.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

// Job describing an AssetTrust event that is about to end
public class ComposeEventEndingJob {
    public ComposeEventEndingJob() {
        Type = "ComposeEventEndingJob";
    }

    @SerializedName("__type")
    public String Type;

    @SerializedName("OwnerId")
    public String OwnerId;

    @SerializedName("AssetTrustId")
    public String AssetTrustId;

    @SerializedName("AssetTrustName")
    public String AssetTrustName;

    @SerializedName("EndTime")
    public Date EndTime;
}
