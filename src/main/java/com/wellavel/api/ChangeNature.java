/*
 * Kinds of change a ChangeRecord can report. Each kind is keyed by a single-bit byte, from 1 for
 * Create to 32 for Error.
 */
package com.wellavel.api;

public enum ChangeNature {
    Create((byte) 1),
    Update((byte) 2),
    Delete((byte) 4),
    Duplicate((byte) 8),
    Association((byte) 16),
    Error((byte) 32);

    private final byte _key;

    ChangeNature(byte _key) {
        this._key = _key;
    }

    public byte key() {
        return this._key;
    }

    /**
     * Matches only an exact code, so a combined value such as 3 (Create plus Update) returns null.
     */
    public static ChangeNature findByAbbr(byte key) {
        for (ChangeNature changeNature : values()) {
            if (changeNature.key() == key)
                return changeNature;
        }
        return null;
    }
}
