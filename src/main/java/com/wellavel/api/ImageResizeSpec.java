/*
 * Base image-resize spec with an Id and a declared "__type" tag.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class ImageResizeSpec {
    @SerializedName("__type")
    public String Type = "ImageResizeSpec";

    @SerializedName("Id")
    public String Id;
}
