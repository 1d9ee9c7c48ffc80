package com.google.android.maps;

/**
 * Stand-in for the Google Maps v1 add-on's point, in microdegrees; the map renderer can't be had here.
 */
public class GeoPoint
{
    private final int _latitudeE6;
    private final int _longitudeE6;

    public GeoPoint(int latitudeE6, int longitudeE6)
    {
        _latitudeE6 = latitudeE6;
        _longitudeE6 = longitudeE6;
    }
}
