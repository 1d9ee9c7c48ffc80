/*
 * Record kinds keyed by byte, from 0 to 3; findByAbbr turns a key back into its constant.
 */
package com.wellavel.api;

public enum RecordType
{
    None((byte)0),
    Asset((byte)1),
    AssetTrust((byte)2),
    Story((byte)3);

    private final byte _key;

    RecordType(byte key)
    {
        _key = key;
    }

    public byte key()
    {
        return _key;
    }

    /**
     * Exact match over values(): 3 gives Story, while 5 or any other unlisted key gives null.
     */
    public static RecordType findByAbbr(byte key) {
        for(RecordType v : values()){
            if( v.key() ==  key){
                return v;
            }
        }
        return null;
    }
}
