package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class ShareTarget {
    @SerializedName("__type")
    public String Type = "ShareTarget";
    /**
     * Written as its byte key by ShareMethodSerializer, not by constant name.
     */
    @SerializedName("Method")
    public ShareMethod Method;
    @SerializedName("ContactUrl")
    public String ContactUrl;
}
