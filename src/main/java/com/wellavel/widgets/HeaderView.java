/*
 * Top bar that shows either a title or a logo, plus an optional left image button, a right image
 * button and a right text button, each with its own listener. init inflates the header layout,
 * caches the children, hides every button and separator, gives each button an empty-string tag and
 * wires the click handlers once. The handlers read the listener fields at click time, so the
 * setters can be called in any order after construction. Setting a title-click listener also
 * reveals the caret next to the title.
 */
package com.wellavel.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellavel.R;
import com.wellavel.listeners.OnHeaderButtonClickListener;
import com.wellavel.listeners.OnHeaderTitleClickListener;

public class HeaderView extends RelativeLayout {
    private Context _context = null;
    private ImageView _imgLogo = null;
    private TextView _lblTitle = null;
    private ImageView _imgCaret = null;
    private Button _btnLeft = null;
    private View _viewSeparatorLeft = null;
    private Button _btnRightPlain = null;
    private Button _btnRight = null;
    private View _viewSeparatorRight = null;
    private OnHeaderTitleClickListener _onHeaderTitleClickListener = null;
    private OnHeaderButtonClickListener _onHeaderButtonLeftClickListener = null;
    private OnHeaderButtonClickListener _onHeaderButtonRightClickListener = null;
    private OnHeaderButtonClickListener _onHeaderButtonRightPlainClickListener = null;

    public HeaderView(Context context) {
        super(context);
        init(context);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        _context = context;

        /**** INITIALIZE CONTROLS ****/

        // Inflate header control
        View view = inflate(context, R.layout.header, this);

        view.findViewById(R.id.imgLogo);

        _imgLogo = (ImageView)view.findViewById(R.id.imgLogo);
        _lblTitle = (TextView)view.findViewById(R.id.lblTitle);
        _imgCaret = (ImageView)view.findViewById(R.id.imgCaret);
        // The caret starts INVISIBLE, which keeps its layout space, and only
        // setOnHeaderTitleClickListener makes it visible.
        _imgCaret.setVisibility(android.widget.RelativeLayout.INVISIBLE);
        _btnLeft = (Button)view.findViewById(R.id.btnLeft);
        _viewSeparatorLeft = view.findViewById(R.id.viewSeparatorLeft);
        _btnRight = (Button)view.findViewById(R.id.btnRight);
        _btnRightPlain = (Button)view.findViewById(R.id.btnRightPlain);
        _viewSeparatorRight = view.findViewById(R.id.viewSeparatorRight);

        // The title starts empty; the logo keeps whatever visibility the layout gives it until
        // setTitle is called.
        _lblTitle.setText("");
        _btnRightPlain.setVisibility(android.widget.RelativeLayout.GONE);
        _btnLeft.setVisibility(android.widget.RelativeLayout.GONE);
        _viewSeparatorLeft.setVisibility(android.widget.RelativeLayout.GONE);
        _btnRight.setVisibility(android.widget.RelativeLayout.GONE);
        _viewSeparatorRight.setVisibility(android.widget.RelativeLayout.GONE);

        // The click handlers pass getTag().toString() to the listeners, so each tag must be
        // non-null before the first click.
        _btnLeft.setTag("");
        _btnRight.setTag("");
        _btnRightPlain.setTag("");

        setupClickListeners();
    }

    /**
     * A null title switches to logo mode; any non-null text, even an empty string, hides the logo
     * and shows the label.
     */
    public void setTitle(String title) {
        if(title != null) {
            _lblTitle.setText(title);
            _lblTitle.setVisibility(android.widget.RelativeLayout.VISIBLE);
            _imgLogo.setVisibility(android.widget.RelativeLayout.GONE);
        } else {
            _lblTitle.setVisibility(android.widget.RelativeLayout.GONE);
            _imgLogo.setVisibility(android.widget.RelativeLayout.VISIBLE);
        }

    }

    /**
     * Passing null leaves the caret as it was, because this method only ever makes the caret
     * visible and never hides it.
     */
    public void setOnHeaderTitleClickListener(OnHeaderTitleClickListener onHeaderTitleClickListener) {
        _onHeaderTitleClickListener = onHeaderTitleClickListener;

        if(_onHeaderTitleClickListener != null) {
            _imgCaret.setVisibility(android.widget.RelativeLayout.VISIBLE);
        }
    }

    /**
     * Each handler checks its listener field when the click happens. A listener set later, or
     * cleared with null, therefore takes effect without rewiring, and a click with no listener
     * does nothing.
     */
    private void setupClickListeners() {
        _lblTitle.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if(_onHeaderTitleClickListener != null)
                    _onHeaderTitleClickListener.onHeaderTitleClicked();
            }
        });

        _btnLeft.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if(_onHeaderButtonLeftClickListener != null)
                    _onHeaderButtonLeftClickListener.onHeaderButtonClicked(_btnLeft.getTag().toString());
            }
        });

        _btnRight.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if(_onHeaderButtonRightClickListener != null)
                    _onHeaderButtonRightClickListener.onHeaderButtonClicked(_btnRight.getTag().toString());
            }
        });

        _btnRightPlain.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if(_onHeaderButtonRightPlainClickListener != null)
                    _onHeaderButtonRightPlainClickListener.onHeaderButtonClicked(_btnRightPlain.getTag().toString());
            }
        });
    }

    public void setOnHeaderButtonLeftClickListener(OnHeaderButtonClickListener onHeaderButtonClickListener) {
        _onHeaderButtonLeftClickListener = onHeaderButtonClickListener;
    }

    public void setOnHeaderButtonRightClickListener(OnHeaderButtonClickListener onHeaderButtonClickListener) {
        _onHeaderButtonRightClickListener = onHeaderButtonClickListener;
    }

    public void setOnHeaderButtonRightPlainClickListener(OnHeaderButtonClickListener onHeaderButtonClickListener) {
        _onHeaderButtonRightPlainClickListener = onHeaderButtonClickListener;
    }

    /**
     * The left separator follows the left button: a drawable shows both, with the drawable as the
     * button's background; null hides both.
     */
    public void setHeaderButtonLeft(Drawable drawable) {
        if(drawable != null) {
            _btnLeft.setVisibility(android.widget.RelativeLayout.VISIBLE);
            _btnLeft.setBackgroundDrawable(drawable);
            _viewSeparatorLeft.setVisibility(android.widget.RelativeLayout.VISIBLE);
        } else {
            _btnLeft.setVisibility(android.widget.RelativeLayout.GONE);
            _viewSeparatorLeft.setVisibility(android.widget.RelativeLayout.GONE);
        }
    }

    /**
     * Mirrors setHeaderButtonLeft for the right image button and the right separator.
     */
    public void setHeaderButtonRight(Drawable drawable) {
        if(drawable != null) {
            _btnRight.setVisibility(android.widget.RelativeLayout.VISIBLE);
            _btnRight.setBackgroundDrawable(drawable);
            _viewSeparatorRight.setVisibility(android.widget.RelativeLayout.VISIBLE);
        } else {
            _btnRight.setVisibility(android.widget.RelativeLayout.GONE);
            _viewSeparatorRight.setVisibility(android.widget.RelativeLayout.GONE);
        }
    }

    /**
     * The plain right button has no separator and its own listener. Null hides it, and any other
     * text shows it with that text.
     */
    public void setHeaderButtonRightPlain(String text) {
        if(text != null) {
            _btnRightPlain.setVisibility(android.widget.RelativeLayout.VISIBLE);
            _btnRightPlain.setText(text);
        } else {
            _btnRightPlain.setVisibility(android.widget.RelativeLayout.GONE);
        }
    }

    /**
     * Returns the constant 300 without measuring anything.
     */
    public int getMenuWidth() {
        return 300;
    }
}
