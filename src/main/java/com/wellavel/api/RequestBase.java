/*
 * Base request holding only a client id, which starts as null until a caller sets it.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class RequestBase {
    @SerializedName("ClientID")
    public String ClientID = null;
}
