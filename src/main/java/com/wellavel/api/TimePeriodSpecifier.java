/*
 * Describes a period as a From and To Date pair on PeriodSpecifier; both are nullable objects, and
 * no order between them is enforced here.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

@SuppressWarnings("all")
public class TimePeriodSpecifier extends PeriodSpecifier {
    public TimePeriodSpecifier() { Type = "TimePeriodSpecifier"; }

    @SerializedName("From")
    public Date From;

    @SerializedName("To")
    public Date To;

}
