package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class ShareTarget {
    @SerializedName("__type")
    public String Type = "ShareTarget";
    /**
     * By default Gson writes this enum by constant name, not by its byte key.
     */
    @SerializedName("Method")
    public ShareMethod Method;
    @SerializedName("ContactUrl")
    public String ContactUrl;
}
