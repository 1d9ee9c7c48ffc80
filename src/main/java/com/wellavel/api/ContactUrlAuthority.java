/*
 * Authorities a contact can belong to. They are keyed by consecutive byte codes 0 to 4 rather than
 * by bit flags.
 */
package com.wellavel.api;

/**
 * Authorities a ContactUrl can belong to
 */
public enum ContactUrlAuthority {
    None((byte) 0),
    Facebook((byte) 1),
    Email((byte) 2),
    Google((byte) 3),
    Yahoo((byte) 4);

    private final byte _key;

    ContactUrlAuthority(byte key) {
        this._key = key;
    }

    public byte key() {
        return _key;
    }

    /**
     * Looks up by linear scan and returns null for any code outside 0 to 4.
     */
    public static ContactUrlAuthority findByAbbr(byte key) {
        for (ContactUrlAuthority contactUrlAuthority : values()) {
            if (contactUrlAuthority.key() == key)
                return contactUrlAuthority;
        }
        return null;
    }
}
