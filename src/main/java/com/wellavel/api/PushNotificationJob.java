/*
 * Base push job whose only field, Type, its subclasses overwrite in their constructors.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class PushNotificationJob {
    @SerializedName("__type")
    public String Type = "PushNotificationJob";
}
