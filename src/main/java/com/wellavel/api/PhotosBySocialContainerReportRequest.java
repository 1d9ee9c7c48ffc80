/*
 * Report request naming a social platform and an access token for it; Type is overwritten after
 * ReportRequest's constructor runs.
 */
package com.wellavel.api;

import com.google.gson.annotations.SerializedName;

public class PhotosBySocialContainerReportRequest extends ReportRequest {
    @SerializedName("Platform")
    public String Platform;
    @SerializedName("AccessToken")
    public String AccessToken;

    public PhotosBySocialContainerReportRequest() {
        super();
        Type = "PhotosBySocialContainerReportRequest";
    }
}
