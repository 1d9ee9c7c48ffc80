package com.wellavel.api;

/**
 * Bare request class for reports on assets by client
 */
public class AssetsByClientReportRequest extends ReportRequest {
    /**
     * Has no fields of its own. Only __type distinguishes it from other reports.
     */
    public AssetsByClientReportRequest() {
        Type = "AssetsByClientReportRequest";
    }
}
