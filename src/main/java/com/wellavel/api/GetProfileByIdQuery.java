/*
 * Profile query selecting by owner id; setOwnerId lets IOwned callers fill it without knowing the
 * concrete class.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class GetProfileByIdQuery extends GetProfileQuery implements IOwned {
    public GetProfileByIdQuery() {
        Type = "GetProfileByIdQuery";
    }

    @SerializedName("OwnerId")
    public String OwnerId;

    public void setOwnerId(String value) { OwnerId = value; }
}
