/*
 * Flags that select extra data for a client message. Each flag is one bit from 1 to 32, and All,
 * at 63, is the OR of all six.
 */
package com.wellavel.api;

/**
 * Flags to specify client message additional data
 */
public enum ClientMessageFlags {
    None((byte) 0),
    GlobalAssetCount((byte) 1),
    ClientAgent((byte) 2),
    ClientTrust((byte) 4),
    Stories((byte) 8),
    Share((byte) 16),
    TrustAssetCount((byte) 32),
    All((byte) 63);

    private final byte _key;

    ClientMessageFlags(byte key) {
        this._key = key;
    }

    public byte key() {
        return _key;
    }

    /**
     * Finds exact codes only: 63 returns All, but a partial mix such as 5 returns null.
     */
    public static ClientMessageFlags findByAbbr(byte key) {
        for (ClientMessageFlags clientMessageFlag : values()) {
            if (clientMessageFlag.key() == key)
                return clientMessageFlag;
        }
        return null;
    }
}
