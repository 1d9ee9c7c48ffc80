/*
 * Comment subtype recording a LikeStatus, which stays null until set.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class Like extends CommentBase {
    public Like() {
        Type = "Like";
    }

    @SerializedName("Status")
    public LikeStatus Status;
}
