/*
 * Service response returning a list of stories; Type is set to this class name after super().
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class StoryResponse extends ServiceResponse {
    @SerializedName("Stories")
    public ArrayList<Story> Stories;

    public StoryResponse() {
        super();
        Type = "StoryResponse";
    }
}
