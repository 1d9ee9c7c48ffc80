/*
 * Extends ListAssetsQuery with an OriginClientId string, and the constructor sets the inherited
 * Type to the class name.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("all")
public class SyncAssetsQuery extends ListAssetsQuery {
    public SyncAssetsQuery() { Type = "SyncAssetsQuery"; }

    @SerializedName("OriginClientId")
    public String OriginClientId;

}
