/*
 * Photo record that Gson maps to and from JSON, each field bound to the key in its
 * @SerializedName. It adds location, size, timing, EXIF, camera and stored-size paths to the
 * fields inherited from AssetBase.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class PhotoAsset01 extends AssetBase {
    /**
     * Boxed Double, so a missing coordinate stays null instead of reading as 0.
     */
    @SerializedName("TakenLatitude")
    public Double TakenLatitude;
    @SerializedName("TakenLongitude")
    public Double TakenLongitude;
    @SerializedName("OriginClientId")
    public String OriginClientId;
    @SerializedName("OriginalByteSize")
    public int OriginalByteSize;
    @SerializedName("OriginalMd5")
    public String OriginalMd5;
    @SerializedName("Trusts")
    public ArrayList<String> Trusts;
    @SerializedName("Width")
    public int Width;
    @SerializedName("Height")
    public int Height;
    @SerializedName("DpiX")
    public int DpiX;
    @SerializedName("DpiY")
    public int DpiY;
    @SerializedName("TimeTaken")
    public Date TimeTaken;
    @SerializedName("TimeDiscovered")
    public Date TimeDiscovered;
    @SerializedName("TimeAdded")
    public Date TimeAdded;
    /**
     * Array of boxed Byte rather than byte[], so each element is an object and may be null.
     */
    @SerializedName("ExifBuffer")
    public Byte[] ExifBuffer;
    @SerializedName("TimeZoneOffsetGMT")
    public Double TimeZoneOffsetGMT;
    @SerializedName("OriginContainer")
    public PhotoContainer OriginContainer;
    @SerializedName("Caption")
    public String Caption;
    @SerializedName("OriginalOrientation")
    public Byte OriginalOrientation;
    @SerializedName("CameraMake")
    public String CameraMake;
    @SerializedName("CameraModel")
    public String CameraModel;
    @SerializedName("SizePaths")
    public HashMap<String, String> SizePaths;

    public PhotoAsset01() {
        // Overwrites the inherited Type so the object carries this subclass's name.
        Type = "PhotoAsset01";
    }
}
