/*
 * Holds a user's profile as a Gson-mapped record: ids, contact list, names, email, gender,
 * birthday, picture link, time zone offset and an IVersioned Version, with "__type" preset by the
 * constructor.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;

@SuppressWarnings("all")
public class UserProfile implements IVersioned {
    public UserProfile() { Type = "UserProfile"; }

    @SerializedName("__type")
    public String Type;

    @SerializedName("Contacts")
    public ArrayList<String> Contacts;

    /**
     * Boxed Boolean, so an absent value stays null, which is distinct from false.
     */
    @SerializedName("Active")
    public Boolean Active;

    /**
     * Boxed Double, so an absent value stays null rather than 0.0.
     */
    @SerializedName("TimeZoneOffsetGMT")
    public Double TimeZoneOffsetGMT;

    @SerializedName("PictureURL")
    public String PictureURL;

    @SerializedName("Id")
    public String Id;

    @SerializedName("Email")
    public String Email;

    @SerializedName("FullName")
    public String FullName;

    @SerializedName("FirstName")
    public String FirstName;

    @SerializedName("LastName")
    public String LastName;

    @SerializedName("Gender")
    public String Gender;

    @SerializedName("Birthday")
    public Date Birthday;

    /**
     * Primitive int, so an absent value deserializes as 0.
     */
    @SerializedName("Version")
    public int Version;


}
