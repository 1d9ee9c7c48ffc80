/*
 * One raw EXIF entry: numeric tag id, value bytes, EXIF type code, length and raw bytes, each
 * array held as boxed Byte elements.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class RawExifItem {
    @SerializedName("__type")
    public String Type = "RawExifItem";
    @SerializedName("Id")
    public int Id;
    @SerializedName("Value")
    public Byte[] Value;
    @SerializedName("ExifType")
    public short ExifType;
    @SerializedName("Length")
    public int Length;
    @SerializedName("Raw")
    public Byte[] Raw;
}
