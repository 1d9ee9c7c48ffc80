package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

/*
Construct a Latitude/Longitude for use with service calls
 */
public class CoordinatePair {
    public CoordinatePair() {
        Type = "CoordinatePair";
    }

    @SerializedName("__type")
    public String Type;

    /**
     * Boxed Doubles, so an unset point is null rather than 0.0, 0.0.
     */
    @SerializedName("Latitude")
    public Double Latitude;

    @SerializedName("Longitude")
    public Double Longitude;
}
