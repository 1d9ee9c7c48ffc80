/*
 * Shared drawing for thumbnail views. drawThumb paints a square card sized from the measured width
 * minus 12 dp margins, a white border with a grey drop shadow, and inside it either the asset's
 * cached bitmap, centre-cropped to a square, or a light grey fill. Subclasses call it from onDraw
 * with an angle and an asset, sometimes several times per frame. Any exception while drawing is
 * logged and swallowed, so a bad file leaves a partly drawn card rather than stopping the draw
 * pass.
 */
package com.wellavel.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.wellavel.ReliveApplication;
import com.wellavel.api.PhotoAsset01;
import com.wellavel.businessLogic.AssetBL;

import java.io.File;

public abstract class ThumbViewBase extends View {
    private Context _context = null;

    public ThumbViewBase(Context context) {
        super(context);

        _context = context;
    }

    public ThumbViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);

        _context = context;
    }

    protected void drawThumb(Canvas canvas, float degrees, PhotoAsset01 asset) {
        try {
            getMeasuredWidth();
            getMeasuredHeight();
                    
            // Integer division happens before the float conversion, so a 101 px width gives 50.
            // Half the width is used for both pivot coordinates, which is the centre only when the
            // view is square.
            float centerCanvas = getMeasuredWidth() / 2;
            float margin = ReliveApplication.dpToPixels(_context, 12);
            // If the margin converts to 24 px, a 200 px wide view gets a 152 px box that spans 24
            // to 176 on both axes.
            float sizeBox = getMeasuredWidth() - (margin * 2);
            float sizeShadow = ReliveApplication.dpToPixels(_context, 3);
            float offsetShadow = ReliveApplication.dpToPixels(_context, 2);
            float widthBorder = ReliveApplication.dpToPixels(_context, 2);

            // Create paint object for the border rectangle
            Paint paintBorder = new Paint();
            paintBorder.setColor(Color.WHITE);
            paintBorder.setAntiAlias(true);
            paintBorder.setShadowLayer(sizeShadow, 0, offsetShadow, Color.GRAY);

            // Create Paint object for the center rectangle
            Paint paintCenter = new Paint();
            paintCenter.setColor(Color.LTGRAY);
            paintCenter.setAntiAlias(true);

            // Restore the canvas for an unrotated thumb, otherwise rotate it around its center
            canvas.save();
            if(degrees == 0)
                canvas.restore();
            else
                canvas.rotate(degrees, centerCanvas, centerCanvas);

            // Draw the border rectangle
            canvas.drawRect(margin, margin, sizeBox + margin, sizeBox + margin, paintBorder);

            boolean bHasBitmap = false;

            // Does the passed photo object exist?
            if(asset != null) {
                // The cache path comes from AssetBL for the asset id. Only a file that exists is
                // decoded; otherwise the grey fill is drawn.
                String filenameCache = AssetBL.getFilename(_context, asset.Id, true);
                File fileBitmap = new File(filenameCache);

                // Check for existence of the bitmap for the passed photo object
                if(fileBitmap.exists()) {
                    // Load bitmap from the cache subdirectory
                    Bitmap bitmap = BitmapFactory.decodeFile(filenameCache);
                    int widthBitmap = bitmap.getWidth();
                    int heightBitmap = bitmap.getHeight();
                    Rect rectSource = null;

                    // Centre crop: a 400x300 bitmap gives offset 50 and a source rect from 50 to
                    // 350 by 0 to 300, which is a 300x300 square.
                    if (widthBitmap > heightBitmap) {
                        double offset = (widthBitmap - heightBitmap) / 2;
                        rectSource = new Rect((int)offset + 0, 0, widthBitmap - (int)offset, heightBitmap);
                    } else {
                        if (heightBitmap > widthBitmap) {
                            double offset = (heightBitmap - widthBitmap) / 2;
                            rectSource = new Rect(0, (int)offset + 0, widthBitmap, heightBitmap - (int)offset);
                        } else
                            rectSource = new Rect(0, 0, widthBitmap, heightBitmap);
                    }

                    // The destination is the box inset by the border width on every side, so the
                    // white border frames the image; the cropped source is scaled to fit.
                    canvas.drawBitmap(bitmap, rectSource, new Rect((int) (margin + widthBorder), (int) (margin + widthBorder), (int) (sizeBox + margin - widthBorder), (int) (sizeBox + margin - widthBorder)), paintCenter);
                    bHasBitmap = true;
                }
            }

            // Reached for a null asset or a missing cache file.
            if (!bHasBitmap) {
                canvas.drawRect(margin + widthBorder, margin + widthBorder, sizeBox + margin - widthBorder, sizeBox + margin - widthBorder, paintCenter);
            }
        } catch(Exception ex) {
            // Failures are only logged, and whatever was drawn before the failure stays on the
            // canvas.
            Log.e(getClass().getName(), "drawThumb error", ex);
        }
    }
}
