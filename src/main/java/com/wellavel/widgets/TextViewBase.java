/*
 * Base for TextViews whose font is chosen by a subclass: both constructors call initTypeface,
 * which sets the typeface from getCustomTypeface except in layout-editor edit mode.
 */
package com.wellavel.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

abstract public class TextViewBase extends TextView {
    public TextViewBase(Context context) {
        super(context);
        initTypeface();
    }

    public TextViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTypeface();
    }

    /**
     * This runs from the base constructor before subclass fields are initialised, so
     * getCustomTypeface must not rely on subclass state.
     */
    protected void initTypeface() {
        if (!isInEditMode()) {
            setTypeface(getCustomTypeface());
        }
    }

    abstract protected Typeface getCustomTypeface();
}
