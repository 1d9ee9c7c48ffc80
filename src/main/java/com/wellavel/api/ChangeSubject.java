/*
 * Kinds of object a change can concern. None is 0, and each of the other subjects is a single bit
 * from 1 to 16.
 */
package com.wellavel.api;

public enum ChangeSubject {
    None((byte) 0),
    Asset((byte) 1),
    AssetTrust((byte) 2),
    Story((byte) 4),
    ClientAgent((byte) 8),
    Comment((byte) 16);

    private final byte _key;

    ChangeSubject(byte _key) {
        this._key = _key;
    }

    public byte key() {
        return this._key;
    }

    /**
     * Returns null when no constant has exactly the given code.
     */
    public static ChangeSubject findByAbbr(byte key) {
        for (ChangeSubject changeSubject : values()) {
            if (changeSubject.key() == key)
                return changeSubject;
        }
        return null;
    }
}
