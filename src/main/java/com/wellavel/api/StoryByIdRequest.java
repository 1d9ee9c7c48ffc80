/*
 * StoryRequest narrowed to one story by Id; the constructor renames Type after super().
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class StoryByIdRequest extends StoryRequest {
    @SerializedName("Id")
    public String Id;

    public StoryByIdRequest() {
        super();
        Type = "StoryByIdRequest";
    }
}
