/*
 * Inclusion spec that selects trust assets by an AssetTrustFilter instead of by an id.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class IncludeInTrustByFilter extends TrustInclusionSpec {
    public IncludeInTrustByFilter() {
        Type = "IncludeInTrustByFilter";
    }

    @SerializedName("Filter")
    public AssetTrustFilter Filter;
}
