/*
 * ClientAgent tagged with a social platform name; the constructor overwrites Type.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class SocialClientAgent extends ClientAgent {
    @SerializedName("Platform")
    public String Platform;

    public SocialClientAgent() {
        super();
        Type = "SocialClientAgent";
    }
}
