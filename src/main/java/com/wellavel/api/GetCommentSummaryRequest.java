/*
 * Comment request asking for summaries of several objects at once, listed in ObjectIds.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetCommentSummaryRequest extends GetCommentRequest {
    public GetCommentSummaryRequest() {
        Type = "GetCommentSummaryRequest";
    }

    @SerializedName("ObjectIds")
    public ArrayList<String> ObjectIds;
}
