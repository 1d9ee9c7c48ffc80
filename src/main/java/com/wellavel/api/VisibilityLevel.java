/*
 * Visibility levels keyed by bytes 0, 1 and 3, converted back by findByAbbr.
 */
package com.wellavel.api;

@SuppressWarnings("all")
public enum VisibilityLevel
{
    None(((byte)(0))),
    Private(((byte)(1))),
    Public(((byte)(3)));

    private final byte _key;

    VisibilityLevel(byte key) {
        _key = key;
    }

    public byte key() { return _key; }

    /**
     * No constant has key 2, so findByAbbr((byte)2) matches nothing and returns null.
     */
    public static VisibilityLevel findByAbbr(byte abbr){
        for(VisibilityLevel v : values()){
            if(v.key() == abbr){
                return v;
            }
        }
        return null;
    }

}
