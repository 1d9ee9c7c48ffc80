/*
 * Paging and field-selection options for a query result: offset, limit and two lists of field
 * names.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class QueryResultOptions {
    @SerializedName("__type")
    public String Type = "QueryResultOptions";
    /**
     * Primitive ints default to 0 when absent from JSON, so an unset Offset or Limit reads as 0.
     */
    @SerializedName("Offset")
    public int Offset;
    @SerializedName("Limit")
    public int Limit;
    @SerializedName("Includes")
    public ArrayList<String> Includes;
    @SerializedName("Exclusively")
    public ArrayList<String> Exclusively;
}
