/*
 * Owned-type contract: OwnerId here is a static constant, so implementers write their own field
 * through setOwnerId.
 */
package com.wellavel.api;

public interface IOwned {
    public String OwnerId = null;
    public void setOwnerId(String value);
}
