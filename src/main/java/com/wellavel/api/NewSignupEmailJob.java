/*
 * E-mail job that adds a full name to the base template fields.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class NewSignupEmailJob extends EmailNotificationJob {
    public NewSignupEmailJob() {
        Type = "NewSignupEmailJob";
    }

    @SerializedName("FullName")
    public String FullName;
}
