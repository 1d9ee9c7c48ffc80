/*
 * Versioned envelope that wraps one asset query, whose own "__type" tag identifies its concrete
 * kind.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class GetAssetRequest implements IVersioned {
    public GetAssetRequest() {
        Type = "GetAssetRequest";
    }

    @SerializedName("__type")
    public String Type;

    @SerializedName("Version")
    public int Version;

    @SerializedName("Query")
    public GetAssetQuery Query;
}
