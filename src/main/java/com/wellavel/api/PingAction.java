/*
 * Ping options, each constant tied to a byte key, with findByAbbr mapping a key back to its
 * constant.
 */
package com.wellavel.api;

public enum PingAction
{
    None((byte)0),
    PingAll((byte)1),
    Html((byte)2),
    ForceLog((byte)4);

    private final byte _key;

    PingAction(byte key)
    {
        _key = key;
    }

    public byte key()
    {
        return _key;
    }

    /**
     * Linear scan of values() for an exact key match, so an unlisted key such as 3 returns null.
     */
    public static PingAction findByAbbr(byte key) {
        for(PingAction v : values()){
            if( v.key() ==  key){
                return v;
            }
        }
        return null;
    }
}
