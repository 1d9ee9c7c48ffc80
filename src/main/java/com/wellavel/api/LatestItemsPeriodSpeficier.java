/*
 * Period specifier with an int Limit, sent as 0 when unset; the Type tag matches the class name
 * exactly.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class LatestItemsPeriodSpeficier extends PeriodSpecifier {
    public LatestItemsPeriodSpeficier() {
        Type = "LatestItemsPeriodSpeficier";
    }

    @SerializedName("Limit")
    public int Limit;
}
