/*
 * Comment summary for an object, reduced to two counts that are each 0 when absent from JSON.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class ObjectCommentSummary extends ObjectComment {
    public ObjectCommentSummary() {
        Type = "ObjectCommentSummary";
    }

    @SerializedName("VoteCount")
    public int VoteCount;

    @SerializedName("CommentCount")
    public int CommentCount;
}
