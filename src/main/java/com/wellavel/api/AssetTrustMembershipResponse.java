/*
 * Service response that returns one AssetTrustMember association. Its constructor replaces the
 * inherited Type discriminator with this class's name.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class AssetTrustMembershipResponse extends ServiceResponse {
    public AssetTrustMembershipResponse() {
        Type = "AssetTrustMembershipResponse";
    }

    /**
     * Requested AssetTrustMember association object
     */
    @SerializedName("Member")
    public AssetTrustMember Member;
}
