/*
 * Marks client-owned types; ClientId here is a static final constant that implementers hide with
 * their own field.
 */
package com.wellavel.api;

public interface IClientOwned {
    public String ClientId = null;
}
