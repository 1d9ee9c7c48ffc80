package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps v1 add-on's itemized overlay; the map renderer can't be had here.
 * populate() takes the subclass's items.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay
{
    private final Drawable _defaultMarker;
    private final List<Item> _items = new ArrayList<Item>();

    public ItemizedOverlay(Drawable defaultMarker)
    {
        _defaultMarker = defaultMarker;
    }

    protected static Drawable boundCenterBottom(Drawable marker)
    {
        marker.setBounds(-marker.getIntrinsicWidth() / 2, -marker.getIntrinsicHeight(), marker.getIntrinsicWidth() / 2, 0);
        return marker;
    }

    protected final void populate()
    {
        _items.clear();
        for (int i = 0; i < size(); i++)
            _items.add(createItem(i));
    }

    protected abstract Item createItem(int i);

    public abstract int size();
}
