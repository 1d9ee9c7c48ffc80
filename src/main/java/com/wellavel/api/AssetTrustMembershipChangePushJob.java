/*
 * Push notification payload for a membership change in an asset trust. It names the trust and the
 * member and gives the kind of change as a MembershipChange value.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class AssetTrustMembershipChangePushJob extends PushNotificationJob {

    public AssetTrustMembershipChangePushJob() {
        Type = "AssetTrustMembershipChangePushJob";
    }

    @SerializedName("AssetTrustName")
    public String AssetTrustName;

    @SerializedName("MemberName")
    public String MemberName;

    @SerializedName("Change")
    public MembershipChange Change;
}
