/*
 * ListAssetsQuery variant that adds nothing but its own Type name.
 */
package com.wellavel.api;

public class ShowAssetsQuery extends ListAssetsQuery {
    public ShowAssetsQuery() {
        super();
        Type = "ShowAssetsQuery";
    }

}
