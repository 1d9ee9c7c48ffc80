/*
 * Trust field update that carries a new Name. The base constructor runs first, so the Type set
 * here overrides AssetTrustFieldUpdate's value.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

/**
 * Concrete implementation for AssetTrust name modification
 */
public class AssetTrustNameFieldUpdate extends AssetTrustFieldUpdate {
    public AssetTrustNameFieldUpdate() {
        Type = "AssetTrustNameFieldUpdate";
    }

    @SerializedName("Name")
    public String Name;
}
