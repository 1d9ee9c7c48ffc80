/*
 * Base user-creation request; Gson writes Type as "__type", and subclass constructors overwrite it
 * after this constructor runs.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class CreateUserRequest implements IVersioned {
    public CreateUserRequest() {
        Type = "CreateUserRequest";
    }

    @SerializedName("__type")
    public String Type;

    @SerializedName("Version")
    public int Version;
}
