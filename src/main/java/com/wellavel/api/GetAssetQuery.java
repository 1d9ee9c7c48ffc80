/*
 * Owner-scoped base for asset queries; subclasses replace its Type tag.
 */
package com.wellavel.api;

public class GetAssetQuery extends OwnerServiceRequest {
    public GetAssetQuery() {
        Type = "GetAssetQuery";
    }
}
