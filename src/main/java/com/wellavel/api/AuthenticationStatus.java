/*
 * Authentication outcomes, each tied to a byte code. None is 0 and the other codes are distinct
 * powers of two, from 1 to 16. findByAbbr maps a code back to its constant.
 */
package com.wellavel.api;

public enum AuthenticationStatus {
    None((byte) 0),
    Success((byte) 1),
    Mismatch((byte) 2),
    NotFound((byte) 4),
    Locked((byte) 8),
    Expired((byte) 16);

    private final byte _key;

    AuthenticationStatus(byte _key) {
        this._key = _key;
    }

    public byte key() {
        return this._key;
    }

    /**
     * Scans values() in order and returns null for a code with no constant, such as 3 or 6.
     */
    public static AuthenticationStatus findByAbbr(byte key) {
        for (AuthenticationStatus authenticationStatus : values()) {
            if (authenticationStatus.key() == key)
                return authenticationStatus;
        }
        return null;
    }
}
