/*
 * Container types for assigning a ContactUrl. User, with code 0, is the only constant.
 */
package com.wellavel.api;

/**
 * Container types for ContactUrl assignment
 */
public enum ContacturlContainer {

    User((byte) 0);

    private final byte _key;

    ContacturlContainer(byte key) {
        this._key = key;
    }

    public byte key() {
        return _key;
    }

    /**
     * Any code other than 0 returns null.
     */
    public static ContacturlContainer findByAbbr(byte key) {
        for (ContacturlContainer containerTypes : values()) {
            if (containerTypes.key() == key)
                return containerTypes;
        }
        return null;
    }
}
