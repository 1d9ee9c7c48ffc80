/*
 * Tabular report result: Columns maps string keys to string values, and Values holds the rows,
 * each as a list of untyped objects.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

public class ReportResponse extends ServiceResponse {
    @SerializedName("Columns")
    public HashMap<String, String> Columns;
    @SerializedName("Values")
    public ArrayList<ArrayList<Object>> Values;

    public ReportResponse() {
        super();
        Type = "ReportResponse";
    }
}
