/*
 * TextView that uses the OpenSans-Italic font file under fonts/ in the app assets; a missing file
 * makes Typeface.createFromAsset fail while the view is being built.
 */
package com.wellavel.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class TextViewOpenSansItalic extends TextViewBase {
    public TextViewOpenSansItalic(Context context) {
        super(context);
        initTypeface();
    }

    public TextViewOpenSansItalic(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTypeface();
    }

    protected Typeface getCustomTypeface() {
        return Typeface.createFromAsset(this.getContext().getAssets(), "fonts/OpenSans-Italic.ttf");
    }
}
