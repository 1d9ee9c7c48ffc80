/*
 * One search hit: its id, an absolute and a normalized score, an explanation string and a map of
 * string fields.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class ResultItem {
    @SerializedName("__type")
    public String Type = "ResultItem";
    @SerializedName("Id")
    public String Id;
    /**
     * Primitive floats, so a score absent from JSON reads as 0.
     */
    @SerializedName("AbsoluteScore")
    public float AbsoluteScore;
    @SerializedName("NormalizedScore")
    public float NormalizedScore;
    @SerializedName("Explanation")
    public String Explanation;
    @SerializedName("Fields")
    public HashMap<String, String> Fields;
}
