/*
 * Service response carrying a list of change records; the list stays null when absent from the
 * JSON.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetChangeResponse extends ServiceResponse {
    public GetChangeResponse() {
        Type = "GetChangeResponse";
    }

    @SerializedName("Changes")
    public ArrayList<ChangeRecord> Changes;
}
