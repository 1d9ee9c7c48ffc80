/*
 * Holds only a full name beside "__type", which the constructor presets to "VoteComment".
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("all")
public class VoteComment {
    public VoteComment() { Type = "VoteComment"; }

    @SerializedName("__type")
    public String Type;


    @SerializedName("FullName")
    public String FullName;

}
