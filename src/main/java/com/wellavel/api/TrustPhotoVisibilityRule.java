/*
 * Photo visibility choices, each with a byte key that findByAbbr maps back to a constant.
 */
package com.wellavel.api;

@SuppressWarnings("all")
public enum TrustPhotoVisibilityRule
{
    None(((byte)(0))),
    OwnerOnly(((byte)(0))),
    AllParticipants(((byte)(1)));

    private final byte _key;

    TrustPhotoVisibilityRule(byte key) {
        _key = key;
    }

    public byte key() { return _key; }

    /**
     * None and OwnerOnly share key 0, and values() runs in declaration order, so
     * findByAbbr((byte)0) returns None and OwnerOnly never comes back; 1 gives AllParticipants,
     * and any other byte gives null.
     */
    public static TrustPhotoVisibilityRule findByAbbr(byte abbr){
        for(TrustPhotoVisibilityRule v : values()){
            if(v.key() == abbr){
                return v;
            }
        }
        return null;
    }

}
