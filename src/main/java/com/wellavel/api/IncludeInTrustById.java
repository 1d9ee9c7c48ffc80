/*
 * Inclusion spec that selects a single asset for a trust by its id.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class IncludeInTrustById extends TrustInclusionSpec {
    public IncludeInTrustById() {
        Type = "IncludeInTrustById";
    }

    @SerializedName("AssetId")
    public String AssetId;
}
