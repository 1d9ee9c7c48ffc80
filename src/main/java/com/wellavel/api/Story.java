/*
 * Versioned story with an id, a name, an ordered list of parts, an owner id and three timestamps
 * for creation, save and update.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;

public class Story implements IVersioned {
    @SerializedName("__type")
    public String Type = "Story";
    @SerializedName("Version")
    public int Version;
    @SerializedName("Id")
    public String Id;
    @SerializedName("Name")
    public String Name;
    /**
     * Each StoryPart pairs a caption with an AssetBase, so assets belong to a story only through
     * its parts.
     */
    @SerializedName("Parts")
    public ArrayList<StoryPart> Parts;
    @SerializedName("Created")
    public Date Created;
    @SerializedName("Saved")
    public Date Saved;
    @SerializedName("Updated")
    public Date Updated;
    @SerializedName("OwnerId")
    public String OwnerId;
}
