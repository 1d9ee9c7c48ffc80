package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps v1 add-on's map view; the map renderer can't be had here.
 * It draws no map; it holds its overlays, centre and zoom.
 */
public class MapView extends FrameLayout
{
    private final List<Overlay> _overlays = new ArrayList<Overlay>();
    private final MapController _controller = new MapController(this);
    private GeoPoint _center = new GeoPoint(0, 0);
    private int _zoomLevel = 1;

    public MapView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public List<Overlay> getOverlays()
    {
        return _overlays;
    }

    public MapController getController()
    {
        return _controller;
    }

    void setMapCenter(GeoPoint center)
    {
        _center = center;
    }

    int setZoomLevel(int zoomLevel)
    {
        _zoomLevel = Math.max(1, Math.min(21, zoomLevel));
        return _zoomLevel;
    }
}
