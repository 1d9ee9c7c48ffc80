/*
 * Holds one text comment as a Gson-mapped record: a full name, the text and a Created date, with
 * "__type" preset to "TextComment" by the constructor.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

@SuppressWarnings("all")
public class TextComment {
    public TextComment() { Type = "TextComment"; }

    @SerializedName("__type")
    public String Type;


    @SerializedName("FullName")
    public String FullName;

    @SerializedName("Text")
    public String Text;

    @SerializedName("Created")
    public Date Created;

}
