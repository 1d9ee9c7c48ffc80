/*
 * Owner-scoped request for change records, carrying a watermark string and its own Type tag.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class GetChangeRequest extends OwnerServiceRequest {
    public GetChangeRequest() {
        Type = "GetChangeRequest";
    }

    @SerializedName("Watermark")
    public String Watermark;
}
