/*
 * Response status codes keyed by byte, where each failure key is its fault key plus Failure's 2:
 * ClientFault 4 gives ClientFailure 6, ServerFault 8 gives 10, BackendFault 16 gives 18.
 */
package com.wellavel.api;

public enum ResponseStatus
{
    None((byte)0),
    Success((byte)1),
    Failure((byte)2),
    ClientFault((byte)4),
    ClientFailure((byte)6),
    ServerFault((byte)8),
    ServerFailure((byte)10),
    BackendFault((byte)16),
    BackendFailure((byte)18);

    private final byte _key;

    ResponseStatus(byte key)
    {
        _key = key;
    }

    public byte key()
    {
        return _key;
    }

    /**
     * Exact match only, so a combined value such as 12 returns null.
     */
    public static ResponseStatus findByAbbr(byte key) {
        for(ResponseStatus v : values()){
            if( v.key() ==  key){
                return v;
            }
        }
        return null;
    }
}
