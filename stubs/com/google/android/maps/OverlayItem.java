package com.google.android.maps;

/**
 * Stand-in for the Google Maps v1 add-on's overlay item; the map renderer can't be had here.
 */
public class OverlayItem
{
    private final GeoPoint _point;
    private final String _title;
    private final String _snippet;

    public OverlayItem(GeoPoint point, String title, String snippet)
    {
        _point = point;
        _title = title;
        _snippet = snippet;
    }
}
