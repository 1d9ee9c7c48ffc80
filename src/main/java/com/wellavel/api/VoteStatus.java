/*
 * Two-state vote flag whose byte key 0 or 1 converts back through findByAbbr, while any other byte
 * gives null.
 */
package com.wellavel.api;

@SuppressWarnings("all")
public enum VoteStatus
{
    None(((byte)(0))),
    Like(((byte)(1)));

    private final byte _key;

    VoteStatus(byte key) {
        _key = key;
    }

    public byte key() { return _key; }

    public static VoteStatus findByAbbr(byte abbr){
        for(VoteStatus v : values()){
            if(v.key() == abbr){
                return v;
            }
        }
        return null;
    }

}
