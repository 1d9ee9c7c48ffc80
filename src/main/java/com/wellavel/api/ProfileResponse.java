/*
 * Service response carrying one UserProfile; after super() runs, the constructor replaces the
 * inherited Type with this class name.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class ProfileResponse extends ServiceResponse {
    @SerializedName("Profile")
    public UserProfile Profile;

    public ProfileResponse() {
        super();
        Type = "ProfileResponse";
    }
}
