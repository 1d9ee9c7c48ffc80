/*
 * Credentials made of an owner id and an access token; Type is set to this class name after
 * super().
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class ReliveTokenCredentials extends AuthenticationCredentials {
    @SerializedName("OwnerId")
    public String OwnerId;
    @SerializedName("AccessToken")
    public String AccessToken;

    public ReliveTokenCredentials() {
        super();
        Type = "ReliveTokenCredentials";
    }
}
