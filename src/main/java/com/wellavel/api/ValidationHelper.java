/*
 * Holds only a "__type" field, which its initializer presets to "ValidationHelper".
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("all")
public class ValidationHelper {
    @SerializedName("__type")
    public String Type = "ValidationHelper";
}
