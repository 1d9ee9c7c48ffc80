/*
 * Password request naming the e-mail address that should receive a reset link.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class PasswordResetLinkRequest extends PasswordRequest {
    public PasswordResetLinkRequest() {
        Type = "PasswordResetLinkRequest";
    }

    @SerializedName("Email")
    public String Email;
}
