package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Base comment record attached to an object
 */
public class CommentBase implements IOwned, IClientOwned, IVersioned {

    /**
     * Id is typed Object, so when Gson reads it, a JSON string becomes a String and a JSON number
     * becomes a Double.
     */
    public CommentBase() {
        Type = "CommentBase";
    }

    /**
     * Type declaration
     */
    @SerializedName("__type")
    public String Type;

    /**
     * Identifier of the comment
     */
    @SerializedName("Id")
    public Object Id;

    @SerializedName("ObjectId")
    public String ObjectId;

    /**
     * DateTime object was created
     */
    @SerializedName("Created")
    public Date Created;

    /**
     * DataModel version of the object
     */
    @SerializedName("Version")
    public int Version;

    /**
     * Client originating a comment
     */
    @SerializedName("ClientId")
    public String ClientId;

    @SerializedName("OwnerId")
    public String OwnerId;

    // interface implementations
    @Override
    public void setOwnerId(String ownerId) {
        // Sets only OwnerId; ClientId is separate and is not touched.
        OwnerId = ownerId;
    }
}
