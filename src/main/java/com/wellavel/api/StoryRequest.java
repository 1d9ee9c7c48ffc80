/*
 * Owner request for stories that carries a LastRequested time; StoryByIdRequest builds on it and
 * renames Type.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class StoryRequest extends OwnerServiceRequest {
    @SerializedName("LastRequested")
    public Date LastRequested;

    public StoryRequest() {
        super();
        Type = "StoryRequest";
    }
}
