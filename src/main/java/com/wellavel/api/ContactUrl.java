package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

/**
 * Association element connecting contacts with external containers
 */
public class ContactUrl {
    /**
     * Version is a primitive and starts at 0. Authority is an enum reference and starts as null,
     * not None.
     */
    public ContactUrl() {
        Type = "ContactUrl";
    }

    /**
     * Type declaration
     */
    @SerializedName("__type")
    public String Type;


    /**
     * Unique ID of ContactUrl
     */
    @SerializedName("Id")
    public String Id;

    /**
     * ID referring to external container representing instance of data
     */
    @SerializedName("Container")
    public String Container;

    /**
     * Data version of this object
     */
    @SerializedName("Version")
    public int Version;

    /**
     * Authority the contact belongs to
     */
    @SerializedName("Authority")
    public ContactUrlAuthority Authority;
}
