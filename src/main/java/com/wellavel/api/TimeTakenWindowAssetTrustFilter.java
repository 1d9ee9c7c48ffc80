/*
 * Asset trust filter bounded by a MinDate and a MaxDate, with a Version for IVersioned; the
 * constructor overwrites the inherited Type, so the subtype name is the one kept.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

@SuppressWarnings("all")
public class TimeTakenWindowAssetTrustFilter extends AssetTrustFilter implements IVersioned {
    public TimeTakenWindowAssetTrustFilter() { Type = "TimeTakenWindowAssetTrustFilter"; }

    @SerializedName("MinDate")
    public Date MinDate;

    @SerializedName("MaxDate")
    public Date MaxDate;

    @SerializedName("Version")
    public int Version;
}
