/*
 * Returns a list of StoryShare records in a service response, and the constructor sets the
 * inherited Type to "StoryShareResponse".
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@SuppressWarnings("all")
public class StoryShareResponse extends ServiceResponse {
    public StoryShareResponse() { Type = "StoryShareResponse"; }

    @SerializedName("StoryShares")
    public ArrayList<StoryShare> StoryShares;

}
