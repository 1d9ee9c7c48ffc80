/*
 * Push notification job about a comment on an object, carrying its text, the commenter's name, the
 * owner id and the vote status.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class PushCommentAddedJob extends PushNotificationJob {
    @SerializedName("ObjectId")
    public String ObjectId;
    @SerializedName("Text")
    public String Text;
    @SerializedName("CommentorName")
    public String CommentorName;
    @SerializedName("OwnerId")
    public String OwnerId;
    @SerializedName("Vote")
    public VoteStatus Vote;

    public PushCommentAddedJob() {
        super();
        // Runs after super(), so this name replaces the Type value PushNotificationJob set.
        Type = "PushCommentAddedJob";
    }
}
