/*
 * Draws a filled pie wedge in one fixed opaque colour that grows from 0 to 360 degrees on show and
 * shrinks back on hide. On each frame the nested animation interpolates an angle, writes it into
 * the outer view's angle field and invalidates, so onDraw repaints the wedge at that angle over
 * the view's clip bounds.
 */
package com.wellavel.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

// Consider this as an abstract version of the ProgressBar Android class, but specifically written for arcs.
public class AnimatedArcView extends View {
    /**
     * Sweep in degrees that onDraw reads; it stays 0, so nothing is drawn, until an animation
     * runs.
     */
    private float _currentAngle = 0;

    public AnimatedArcView(Context context) {
        super(context);
    }

    public AnimatedArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setARGB(255, 0, 191, 255);
        RectF rect = new RectF(canvas.getClipBounds());
        // The sweep starts at 0 degrees (three o'clock) and runs clockwise; useCenter true closes
        // the arc into a wedge.
        canvas.drawArc(rect, 0, _currentAngle, true, paint);
    }

    public void show() {
        startAnimation(new AnimatedArc(0, 360, 600));
    }

    public void hide() {
        hide(true);
    }

    public void hide(boolean animate) {
        if(animate) {
            startAnimation(new AnimatedArc(360, 0, 600));
        } else {
            // A 1 ms run from 0 to 0 sets the angle to 0 almost at once.
            startAnimation(new AnimatedArc(0, 0, 1));
        }
    }

    public class AnimatedArc extends Animation {
        private float _startAngle;
        private float _endAngle;

        public AnimatedArc(int startAngle, int endAngle, long duration) {
            _startAngle = startAngle;
            _endAngle = endAngle;
            setDuration(duration);
            setInterpolator(new LinearInterpolator());
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Hiding runs 360 to 0, so halfway gives 180.
            float currAngle = _startAngle + (_endAngle - _startAngle) * interpolatedTime;
            // Writes the outer view's field directly; invalidate then schedules onDraw with the
            // new angle.
            AnimatedArcView.this._currentAngle = currAngle;
            AnimatedArcView.this.invalidate();
        }
    }
}
