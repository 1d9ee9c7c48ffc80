/*
 * Share channels keyed by byte from 0 to 4 in declaration order; findByAbbr turns a key back into
 * its constant.
 */
package com.wellavel.api;

public enum ShareMethod
{
    None((byte)0),
    FacebookAlbum((byte)1),
    Email((byte)2),
    PicassaAlbum((byte)3),
    LetsRelive((byte)4);

    private final byte _key;

    ShareMethod(byte key)
    {
        _key = key;
    }

    public byte key()
    {
        return _key;
    }

    /**
     * Exact scan of values(): 3 gives PicassaAlbum, and any key outside 0 to 4 gives null.
     */
    public static ShareMethod findByAbbr(byte key) {
        for(ShareMethod v : values()){
            if( v.key() ==  key){
                return v;
            }
        }
        return null;
    }
}
