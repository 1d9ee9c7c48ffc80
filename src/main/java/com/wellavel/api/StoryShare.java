/*
 * Carries one share of a story as a Gson-mapped record: the owner and story ids, a name, a
 * message, the list of ShareTarget entries and a Version number for IVersioned, with "__type"
 * preset by the constructor.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@SuppressWarnings("all")
public class StoryShare implements IVersioned {
    public StoryShare() { Type = "StoryShare"; }

    @SerializedName("__type")
    public String Type;

    @SerializedName("OwnerId")
    public String OwnerId;

    @SerializedName("StoryId")
    public String StoryId;

    @SerializedName("Name")
    public String Name;

    @SerializedName("Message")
    public String Message;

    @SerializedName("ShareTargets")
    public ArrayList<ShareTarget> ShareTargets;

    @SerializedName("Version")
    public int Version;
}
