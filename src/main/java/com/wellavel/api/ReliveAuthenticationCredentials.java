/*
 * Email-and-password credentials; the constructor runs AuthenticationCredentials' constructor
 * first, then overwrites Type with this class name.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class ReliveAuthenticationCredentials extends AuthenticationCredentials {
    @SerializedName("Email")
    public String Email;
    @SerializedName("Password")
    public String Password;

    public ReliveAuthenticationCredentials() {
        super();
        Type = "ReliveAuthenticationCredentials";
    }
}
