/*
 * Email job payload for a newly created asset trust. It carries the trust name and key, the
 * recipient's first and full names, and the trust's start and end dates.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class AssetTrustCreatedEmailJob extends EmailNotificationJob {
    public AssetTrustCreatedEmailJob() {
        Type = "AssetTrustCreatedEmailJob";
    }

    @SerializedName("OwnerId")
    public String OwnerId;

    @SerializedName("TrustName")
    public String TrustName;

    @SerializedName("TrustKey")
    public String TrustKey;

    @SerializedName("FirstName")
    public String FirstName;

    @SerializedName("FullName")
    public String FullName;

    /**
     * The boxed Double stays null when no offset is given, which keeps it distinct from an offset
     * of 0.
     */
    @SerializedName("TimeZoneOffset")
    public Double TimeZoneOffset;

    @SerializedName("TrustStartDate")
    public Date TrustStartDate;

    @SerializedName("TrustEndDate")
    public Date TrustEndDate;
}
