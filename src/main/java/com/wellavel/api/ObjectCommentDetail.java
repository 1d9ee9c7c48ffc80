package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Detailed object comment holding MyVote and lists of text and vote comments; the lists stay null
 * when absent from JSON.
 */
public class ObjectCommentDetail extends ObjectComment {
    public ObjectCommentDetail() {
        Type = "ObjectCommentDetail";
    }

    @SerializedName("MyVote")
    public VoteStatus MyVote;

    @SerializedName("Texts")
    public ArrayList<TextComment> Texts;

    @SerializedName("Votes")
    public ArrayList<VoteComment> Votes;

}
