/*
 * Three result codes for creating a user, each with a distinct byte key from 0 to 2.
 */
package com.wellavel.api;

@SuppressWarnings("all")
public enum UserCreateResult
{
    None(((byte)(0))),
    Success(((byte)(1))),
    Duplicate(((byte)(2)));

    private final byte _key;

    UserCreateResult(byte key) {
        _key = key;
    }

    public byte key() { return _key; }

    /**
     * Searches the constants one by one, so a byte with no match, such as 3, returns null.
     */
    public static UserCreateResult findByAbbr(byte abbr){
        for(UserCreateResult v : values()){
            if(v.key() == abbr){
                return v;
            }
        }
        return null;
    }

}
