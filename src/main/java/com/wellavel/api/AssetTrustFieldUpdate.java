package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

/**
 * Attribute set used for updating existing trust attribute values
 */
public class AssetTrustFieldUpdate {
    /**
     * This base carries only the tag. Subclasses such as AssetTrustNameFieldUpdate add the field
     * to change.
     */
    public AssetTrustFieldUpdate() {
        Type = "AssetTrustFieldUpdate";
    }

    @SerializedName("__type")
    public String Type;

}
