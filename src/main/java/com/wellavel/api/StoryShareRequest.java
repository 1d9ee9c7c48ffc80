/*
 * Wraps one StoryShare in an owner request, and the constructor sets the inherited Type to the
 * class name.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("all")
public class StoryShareRequest extends OwnerServiceRequest {
    public StoryShareRequest() { Type = "StoryShareRequest"; }
    @SerializedName("Share")
    public StoryShare Share;


}
