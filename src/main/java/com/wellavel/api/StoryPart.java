/*
 * One versioned step of a Story: a caption and the asset it describes, with Type initialised to
 * StoryPart.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class StoryPart implements IVersioned {
    @SerializedName("__type")
    public String Type = "StoryPart";
    @SerializedName("Version")
    public int Version;
    @SerializedName("Caption")
    public String Caption;
    @SerializedName("Asset")
    public AssetBase Asset;
}
