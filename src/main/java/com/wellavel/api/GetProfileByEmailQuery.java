/*
 * Profile query that looks a profile up by e-mail address.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class GetProfileByEmailQuery extends GetProfileQuery {
    public GetProfileByEmailQuery() {
        Type = "GetProfileByEmailQuery";
    }

    @SerializedName("Email")
    public String Email;
}
