package com.google.android.maps;

/**
 * Stand-in for the Google Maps v1 add-on's overlay base; the map renderer can't be had here.
 */
public abstract class Overlay
{
}
