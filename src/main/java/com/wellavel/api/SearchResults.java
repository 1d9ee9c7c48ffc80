/*
 * Search results held as the list itself, plus the engine and original query text, a hit count and
 * a per-term count map.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Extends ArrayList, so each ResultItem is an element of this object rather than a field.
 */
public class SearchResults extends ArrayList<ResultItem> {
    @SerializedName("EngineQuery")
    public String EngineQuery;
    @SerializedName("OriginalQuery")
    public String OriginalQuery;
    @SerializedName("Hits")
    public int Hits;
    @SerializedName("TermBreakdown")
    public HashMap<String, Integer> TermBreakdown;
}
