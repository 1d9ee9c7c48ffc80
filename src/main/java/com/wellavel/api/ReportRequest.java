/*
 * Base owner report request that only renames Type, which its subclasses rename again.
 */
package com.wellavel.api;

public class ReportRequest extends OwnerServiceRequest {
    public ReportRequest() {
        super();
        Type = "ReportRequest";
    }

}
