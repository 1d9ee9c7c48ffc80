package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

// Derived class from request specifying AddComment intent
public class AddCommentRequest extends CommentUpdateRequest {
    /**
     * Runs after the CommentUpdateRequest constructor and replaces its tag, so __type names this
     * subclass.
     */
    public AddCommentRequest() {
        Type = "AddCommentRequest";

    }

    @SerializedName("Text")
    public String Text;

    @SerializedName("Vote")
    public VoteStatus Vote;
}
