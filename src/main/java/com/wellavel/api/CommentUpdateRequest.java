/*
 * Base request for comment transactions that names the target object, the originating client, the
 * owner and a data version. A subclass constructor such as AddCommentRequest's runs after this one
 * and overwrites Type.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

// Base request type for comment transactions
public class CommentUpdateRequest implements IOwned, IClientOwned, IVersioned {
    public CommentUpdateRequest() {
        Type = "CommentUpdateRequest";
    }

    /**
     * Type declaration
     */
    @SerializedName("__type")
    public String Type;

    @SerializedName("ObjectId")
    public String ObjectId;

    @SerializedName("ClientId")
    public String ClientId;

    @SerializedName("OwnerId")
    public String OwnerId;

    @SerializedName("Version")
    public int Version;

    // interface implementations
    @Override
    public void setOwnerId(String ownerId) {
        // Stores the id as given, which lets code that sees only IOwned assign the owner.
        OwnerId = ownerId;
    }
}
