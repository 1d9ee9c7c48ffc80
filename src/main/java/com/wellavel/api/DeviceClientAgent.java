/*
 * Client-agent subtype that adds device identity and platform details plus a push token; each
 * field maps to a JSON key of the same name, and the constructor sets the inherited Type tag.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class DeviceClientAgent extends ClientAgent {
    public DeviceClientAgent() {
        Type = "DeviceClientAgent";
    }

    @SerializedName("DeviceId")
    public String DeviceId;

    @SerializedName("DeviceFormFactor")
    public String DeviceFormFactor;

    @SerializedName("DeviceModel")
    public String DeviceModel;

    @SerializedName("SoftwareVersion")
    public String SoftwareVersion;

    @SerializedName("DeviceOS")
    public String DeviceOS;

    @SerializedName("PushToken")
    public PushToken PushToken;
}
