/*
 * Base profile query holding only its "__type" tag, set at declaration.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class GetProfileQuery {
    @SerializedName("__type")
    public String Type = "GetProfileQuery";
}
