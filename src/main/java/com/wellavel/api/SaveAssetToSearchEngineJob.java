/*
 * Progress record for saving assets to a search engine: whether new items came out, the last error
 * text, the last offset and the update time.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class SaveAssetToSearchEngineJob {
    @SerializedName("__type")
    public String Type = "SaveAssetToSearchEngineJob";
    /**
     * Boxed Boolean, so it can stay null, unlike LastOffset, which defaults to 0.
     */
    @SerializedName("HasYieldedNewItems")
    public Boolean HasYieldedNewItems;
    @SerializedName("LastError")
    public String LastError;
    @SerializedName("LastOffset")
    public int LastOffset;
    @SerializedName("Updated")
    public Date Updated;
}
