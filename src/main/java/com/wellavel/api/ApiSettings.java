package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Global settings and capabilities of the Api
 */
public class ApiSettings {
    /**
     * Only Type is set here. When Gson reads this, lists and objects missing from the JSON stay
     * null rather than empty.
     */
    public ApiSettings() {
        Type = "ApiSettings";
    }

    /**
     * Type declaration
     */
    @SerializedName("__type")
    public String Type;


    /**
     * List of supported client/service package versions
     */
    @SerializedName("SupportedPackages")
    public ArrayList<PackageVersion> SupportedPackages;

    /**
     * Canonical hostname for the Api
     */
    @SerializedName("Host")
    public String Host;

    /**
     * Canonical version for the Api surface
     */
    @SerializedName("ApiVersion")
    public Version ApiVersion;
}
