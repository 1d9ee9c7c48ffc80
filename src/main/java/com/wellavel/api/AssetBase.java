package com.wellavel.api;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Most generic asset implementation
 */
public class AssetBase implements IVersioned {
    /**
     * Runs before any subclass constructor, so a subclass that reassigns Type wins. Data is a
     * boxed Byte array, so Gson handles it as a JSON array of numbers, one per byte. Version reads
     * as 0 when absent.
     */
    public AssetBase() {
        Type = "AssetBase";
    }

    /**
     * Type declaration
     */
    @SerializedName("__type")
    public String Type;

    /**
     * UUID of asset
     */
    @SerializedName("Id")
    public String Id;

    /**
     * Collection of asset metadata, keyed by attribute name
     */
    @SerializedName("Attributes")
    public HashMap<String, String> Attributes;

    /**
     * Collection of identifier tokens associated with an asset
     */
    @SerializedName("Tags")
    public ArrayList<String> Tags;

    /**
     * Data version of this asset object
     */
    @SerializedName("Version")
    public int Version;

    /**
     * URI representing this asset's data storage location
     */
    @SerializedName("Path")
    public Uri Path;

    /**
     * Data contents of this asset
     */
    @SerializedName("Data")
    public Byte[] Data;

    /**
     * Filename of the asset
     */
    @SerializedName("OriginalName")
    public String OriginalName;

    /**
     * Id of the owner of this asset
     */
    @SerializedName("OwnerId")
    public String OwnerId;
}
