/*
 * Push platforms keyed by byte, from 0 to 2; findByAbbr reverses the mapping.
 */
package com.wellavel.api;

public enum PushPlatform
{
    None((byte)0),
    Apple((byte)1),
    Google((byte)2);

    private final byte _key;

    PushPlatform(byte key)
    {
        _key = key;
    }

    public byte key()
    {
        return _key;
    }

    /**
     * Returns the constant whose key equals the argument, e.g. 2 gives Google; a key outside 0 to
     * 2 returns null.
     */
    public static PushPlatform findByAbbr(byte key) {
        for(PushPlatform v : values()){
            if( v.key() ==  key){
                return v;
            }
        }
        return null;
    }
}
