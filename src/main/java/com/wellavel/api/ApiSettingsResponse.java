/*
 * Service response that carries an ApiSettings object. Its constructor overwrites the Type value
 * inherited from ServiceResponse with this class's name.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class ApiSettingsResponse extends ServiceResponse {
    public ApiSettingsResponse() {
        Type = "ApiSettingsResponse";
    }

    /**
     * Requested settings object
     */
    @SerializedName("Settings")
    public ApiSettings Settings;

}
