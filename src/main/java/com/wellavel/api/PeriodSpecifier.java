/*
 * Base period specifier that holds only its "__type" tag.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class PeriodSpecifier {
    @SerializedName("__type")
    public String Type = "PeriodSpecifier";
}
