package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Response type returning a list of comments
 */
public class CommentListResponse extends ServiceResponse {
    public CommentListResponse() {
        Type = "CommentListResponse";
    }

    /**
     * Holds ObjectComment elements, not Comment, and is null when only the constructor has run.
     */
    @SerializedName("Comments")
    public ArrayList<ObjectComment> Comments;

}
