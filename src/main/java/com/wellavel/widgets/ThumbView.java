/*
 * Shows one thumbnail: onDraw passes the assigned asset to ThumbViewBase.drawThumb with no
 * rotation, so a null or uncached asset appears as a grey square inside a white border.
 */
package com.wellavel.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.wellavel.api.PhotoAsset01;

public class ThumbView extends ThumbViewBase {
    private float _width;
    private float _height;
    private Context _context = null;
    private PhotoAsset01 _asset = null;

    public ThumbView(Context context) {
        super(context);
        init(context);
    }

    public ThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        _context = context;
    }

    /**
     * Nothing here invalidates the view, so a new asset appears only on the next redraw.
     */
    public void setAsset(PhotoAsset01 asset) {
        _asset = asset;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawThumb(canvas, 0.0f, _asset);
    }
}
