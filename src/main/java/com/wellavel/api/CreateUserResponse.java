/*
 * Service response carrying the owner id and create result for a new user; the constructor sets
 * the inherited Type tag.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class CreateUserResponse extends ServiceResponse {
    public CreateUserResponse() {
        Type = "CreateUserResponse";
    }

    @SerializedName("OwnerId")
    public String OwnerId;

    @SerializedName("CreateResult")
    public UserCreateResult CreateResult;

}
