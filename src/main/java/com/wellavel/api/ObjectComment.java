/*
 * Base comment record for one object id, tagged at declaration.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class ObjectComment {
    @SerializedName("__type")
    public String Type = "ObjectComment";

    @SerializedName("ObjectId")
    public String ObjectId;
}
