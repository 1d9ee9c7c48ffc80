/*
 * Marks queries with result options; the field here is a static constant null.
 */
package com.wellavel.api;

public interface IQueryWithResultOptions {
    public QueryResultOptions ResultOptions = null;
}
