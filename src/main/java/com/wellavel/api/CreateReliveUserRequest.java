/*
 * User-creation request that carries an email, a password, a full name and a GMT time zone offset.
 * Its constructor replaces the Type set by CreateUserRequest.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class CreateReliveUserRequest extends CreateUserRequest {
    public CreateReliveUserRequest() {
        Type = "CreateReliveUserRequest";
    }

    @SerializedName("Email")
    public String Email;

    @SerializedName("Password")
    public String Password;

    @SerializedName("FullName")
    public String FullName;

    @SerializedName("TimeZoneOffsetGmt")
    public Double TimeZoneOffsetGmt;
}
