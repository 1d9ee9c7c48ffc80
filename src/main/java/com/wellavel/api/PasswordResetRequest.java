/*
 * Password request pairing a reset token with a password string.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class PasswordResetRequest extends PasswordRequest {
    public PasswordResetRequest() {
        Type = "PasswordResetRequest";
    }

    @SerializedName("ResetToken")
    public String ResetToken;

    @SerializedName("Password")
    public String Password;
}
