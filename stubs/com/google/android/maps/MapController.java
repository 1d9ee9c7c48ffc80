package com.google.android.maps;

/**
 * Stand-in for the Google Maps v1 add-on's controller; the map renderer can't be had here.
 * It keeps the centre and zoom on its MapView.
 */
public class MapController
{
    private final MapView _mapView;

    MapController(MapView mapView)
    {
        _mapView = mapView;
    }

    public void animateTo(GeoPoint point)
    {
        _mapView.setMapCenter(point);
    }

    public int setZoom(int zoomLevel)
    {
        return _mapView.setZoomLevel(zoomLevel);
    }
}
