/*
 * Comment update request that adds comment text; its constructor sets Type after super(), so this
 * name wins.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class RemoveCommentRequest extends CommentUpdateRequest {
    @SerializedName("Text")
    public String Text;

    public RemoveCommentRequest() {
        super();
        Type = "RemoveCommentRequest";
    }
}
