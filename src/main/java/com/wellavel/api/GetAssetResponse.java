/*
 * Base for asset responses; subclasses overwrite the Type tag it sets.
 */
package com.wellavel.api;

public class GetAssetResponse extends ServiceResponse {
    public GetAssetResponse() { Type = "GetAssetResponse"; }
}
