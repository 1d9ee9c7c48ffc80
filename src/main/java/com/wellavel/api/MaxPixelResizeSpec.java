/*
 * Resize spec adding an int pixel limit and a size path key; the constructor replaces the base
 * Type tag.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class MaxPixelResizeSpec extends ImageResizeSpec {
    public MaxPixelResizeSpec() {
        Type = "MaxPixelResizeSpec";
    }

    @SerializedName("MaxPixelCount")
    public int MaxPixelCount;

    @SerializedName("SizePathKey")
    public String SizePathKey;
}
