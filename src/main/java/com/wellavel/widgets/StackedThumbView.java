/*
 * Draws up to three thumbnails from an asset list as a stack, with entry 2 at the back and entry 0
 * on top, each through ThumbViewBase.drawThumb. A missing entry still draws as a bordered grey
 * card, so three cards appear even for short or null lists.
 */
package com.wellavel.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.wellavel.api.PhotoAsset01;

import java.util.ArrayList;

public class StackedThumbView extends ThumbViewBase {
    private float _width;
    private float _height;
    private Context _context = null;
    private ArrayList<PhotoAsset01> _listAsset = null;

    public StackedThumbView(Context context) {
        super(context);
        init(context);
    }

    public StackedThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        _context = context;
    }

    public void setAssetList(ArrayList<PhotoAsset01> listAsset) {
        _listAsset = listAsset;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The angles passed to drawThumb are -7, 17 (|-7| + 10) and -10 degrees, in drawing order.
        float degreesTheta = 7;

        // Draw assets from back to front
        drawThumb(canvas, -(degreesTheta), getAsset(2));
        drawThumb(canvas, (Math.abs(-(degreesTheta)) + 10), getAsset(1));
        drawThumb(canvas, -(degreesTheta + 3), getAsset(0));
    }

    private PhotoAsset01 getAsset(int ordinal) {
        // Returns null for a null list or an index past the end; a two-item list, for example,
        // gives null for ordinal 2.
        return ((_listAsset != null) && (_listAsset.size() - 1) >= ordinal ? _listAsset.get(ordinal) : null);
    }
}
