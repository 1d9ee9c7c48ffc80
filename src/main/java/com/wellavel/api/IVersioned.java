/*
 * Marks versioned payloads; Version here is a constant 0, which Gson skips by default because it
 * is static.
 */
package com.wellavel.api;

public interface IVersioned {
    public int Version = 0;
}
