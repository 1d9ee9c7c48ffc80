/*
 * Comment request asking for the full comment detail of a single object id.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class GetCommentDetailRequest extends GetCommentRequest {
    public GetCommentDetailRequest() {
        Type = "GetCommentDetailRequest";
    }

    @SerializedName("ObjectId")
    public String ObjectId;
}
