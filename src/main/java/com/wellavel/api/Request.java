/*
 * Envelope that serializes any IVersioned object under the lowercase JSON key request.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class Request {
    @SerializedName("request")
    public IVersioned Request;
}
