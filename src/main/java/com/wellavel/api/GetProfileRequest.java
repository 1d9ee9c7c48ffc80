/*
 * Owner-scoped request wrapping one profile query, such as a by-id or by-email query.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class GetProfileRequest extends OwnerServiceRequest {
    public GetProfileRequest() {
        Type = "GetProfileRequest";
    }

    @SerializedName("Query")
    public GetProfileQuery Query;
}
