/*
 * Asset-list query with no fields of its own beyond its Type tag.
 */
package com.wellavel.api;

public class ListNonTrustAssetsQuery extends ListAssetsQuery {
    public ListNonTrustAssetsQuery() {
        Type = "ListNonTrustAssetsQuery";
    }
}
