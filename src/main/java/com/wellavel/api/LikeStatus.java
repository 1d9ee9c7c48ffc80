/*
 * Like states, each paired with a fixed byte key; key() and findByAbbr convert between constant
 * and key.
 */
package com.wellavel.api;

public enum LikeStatus {
    None((byte)0),
    Like((byte)1),
    Dislike((byte)2),
    ;
    private final byte _key;

    private LikeStatus(byte key) {
        _key = key;
    }

    public byte key() {
        return _key;
    }

    /**
     * Linear scan of values(); key 2 yields Dislike, while an unmatched key such as 7 falls
     * through to null.
     */
    public static LikeStatus findByAbbr(byte key) {
        LikeStatus[] values = LikeStatus.values();
        int count = values.length;
        for (int i = 0; i < count; ++i) {
            LikeStatus value = values[i];
            if (value.key() == key)
                return value;
        }

        return null;
    }
}
