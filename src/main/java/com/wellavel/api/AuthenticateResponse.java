package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class AuthenticateResponse extends ServiceResponse {
    /**
     * Only the tag is set, so PlatformToken, OwnerId and AuthenticationStatus all start as null.
     */
    public AuthenticateResponse() {
        Type = "AuthenticateResponse";
    }

    /**
     * Return authentication token for use with additional service calls by client
     */
    @SerializedName("PlatformToken")
    public PlatformToken PlatformToken;

    /**
     * OwnerId of uniquely identified authenticated requestor
     */
    @SerializedName("OwnerId")
    public String OwnerId;

    /**
     * Status of authentication result
     */
    @SerializedName("AuthenticationStatus")
    public AuthenticationStatus AuthenticationStatus;
}
