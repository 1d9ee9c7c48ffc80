/*
 * Visibility rules with byte keys, which findByAbbr converts back to constants.
 */
package com.wellavel.api;

@SuppressWarnings("all")
public enum VisibilityRule
{
    OwnerOnly(((byte)(0))),
    None(((byte)(0))),
    AllParticipants(((byte)(1)));

    private final byte _key;

    VisibilityRule(byte key) {
        _key = key;
    }

    public byte key() { return _key; }

    /**
     * OwnerOnly is declared before None with the same key 0, so findByAbbr((byte)0) returns
     * OwnerOnly and None never comes back; 1 gives AllParticipants.
     */
    public static VisibilityRule findByAbbr(byte abbr){
        for(VisibilityRule v : values()){
            if(v.key() == abbr){
                return v;
            }
        }
        return null;
    }

}
