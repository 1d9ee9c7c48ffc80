/*
 * Named container of photos with version, id, URI path and creation time, serialized by Gson; Type
 * starts as PhotoContainer and subclasses overwrite it.
 */
package com.wellavel.api;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class PhotoContainer implements IVersioned {
    @SerializedName("__type")
    public String Type = "PhotoContainer";
    @SerializedName("Version")
    public int Version;
    @SerializedName("Id")
    public String Id;
    @SerializedName("Name")
    public String Name;
    @SerializedName("Path")
    public Uri Path;
    @SerializedName("TimeCreated")
    public Date TimeCreated;
}
