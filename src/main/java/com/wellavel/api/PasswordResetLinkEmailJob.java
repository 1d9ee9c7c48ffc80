/*
 * E-mail job carrying a token and a full name for a password-reset-link message.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class PasswordResetLinkEmailJob extends EmailNotificationJob {
    public PasswordResetLinkEmailJob() {
        Type = "PasswordResetLinkEmailJob";
    }

    @SerializedName("Token")
    public String Token;

    @SerializedName("FullName")
    public String FullName;
}
