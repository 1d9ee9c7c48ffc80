package com.google.android.maps;

import android.app.Activity;

/**
 * Stand-in for the Google Maps v1 add-on's map activity; the map renderer can't be had here.
 */
public abstract class MapActivity extends Activity
{
    protected abstract boolean isRouteDisplayed();
}
