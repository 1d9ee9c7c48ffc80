/*
 * Service response with no fields beyond its Type tag.
 */
package com.wellavel.api;

public class PasswordResponse  extends ServiceResponse {
    public PasswordResponse() {
        Type = "PasswordResponse";
    }
}
