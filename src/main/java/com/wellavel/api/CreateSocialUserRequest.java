/*
 * User-creation request extended with a platform name and an access token, serialized by Gson
 * under its own "__type" tag.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class CreateSocialUserRequest extends CreateUserRequest {
    public CreateSocialUserRequest() {
        super();
        Type = "CreateSocialUserRequest";
    }

    @SerializedName("AccessToken")
    public String AccessToken;

    @SerializedName("Platform")
    public String Platform;
}
