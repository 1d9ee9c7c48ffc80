package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

// Concrete implementation of CommentBase; user generated text comment
public class Comment extends CommentBase {
    /**
     * Runs after the CommentBase constructor and replaces its tag in __type.
     */
    public Comment() {
        Type = "Comment";
    }

    /**
     * Raw text body of the comment
     */
    @SerializedName("Text")
    public String Text;

}
