/*
 * Lists five share states, each tied to a distinct byte key from 0 to 4, which findByAbbr maps
 * back to its constant.
 */
package com.wellavel.api;

@SuppressWarnings("all")
public enum StoryShareState
{
    None(((byte)(0))),
    Initial(((byte)(1))),
    InProgress(((byte)(2))),
    Failed(((byte)(3))),
    Completed(((byte)(4)));

    private final byte _key;

    StoryShareState(byte key) {
        _key = key;
    }

    public byte key() { return _key; }

    /**
     * Scans values() in order, so an unknown byte such as 5 yields null and callers must check for
     * it.
     */
    public static StoryShareState findByAbbr(byte abbr){
        for(StoryShareState v : values()){
            if(v.key() == abbr){
                return v;
            }
        }
        return null;
    }

}
