/*
 * Membership change kinds with byte keys; key() and findByAbbr convert between constant and key.
 */
package com.wellavel.api;

public enum MembershipChange {
    Added((byte)0),
    Removed((byte)1),
    ;

    private final byte _key;

    private MembershipChange(byte key) {
        _key = key;
    }

    public byte key() {
        return _key;
    }

    /**
     * Linear scan; key 0 gives Added, key 1 gives Removed, and any other byte returns null.
     */
    public static MembershipChange findByAbbr(byte key) {
        MembershipChange[] values = MembershipChange.values();
        int count = values.length;
        for (int i = 0; i < count; ++i) {
            MembershipChange value = values[i];
            if (value.key() == key)
                return value;
        }

        return null;
    }
}
