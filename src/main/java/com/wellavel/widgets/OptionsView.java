/*
 * Overlay holding an AnimatedArcView, an R button and five option buttons with labels. Tapping R
 * toggles the options layout: opening runs the arc's show animation and a fade-in, and closing
 * runs the arc's hide animation and a fade-out. showOptions and hideOptions change state without
 * the fade, and hideOptions also clears the arc at once. Each option slot gets an image, a label
 * and a byte tag from its setter, and setOptionButtonClickListener installs one listener shared by
 * all five, which can tell them apart by tag.
 */
package com.wellavel.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellavel.R;
import com.wellavel.ReliveApplication;
import com.wellavel.listeners.OnOptionButtonClickListener;

public class OptionsView extends RelativeLayout {
    private Context _context = null;

    private ImageButton _btnR = null;
    private AnimatedArcView _animatedArcView = null;
    private RelativeLayout _layoutOptions = null;

    private ImageButton _btnOptionTop = null;
    private ImageButton _btnOptionTopLeft = null;
    private ImageButton _btnOptionTopRight = null;
    private ImageButton _btnOptionBottomLeft = null;
    private ImageButton _btnOptionBottomRight = null;

    private TextView _lblOptionTop = null;
    private TextView _lblOptionTopLeft = null;
    private TextView _lblOptionTopRight = null;
    private TextView _lblOptionBottomLeft = null;
    private TextView _lblOptionBottomRight = null;

    private OnOptionButtonClickListener _onOptionButtonClickListener = null;

    public OptionsView(Context context) {
        super(context);
        init(context);
    }

    public OptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context)
    {
        // Save a reference to the context
        _context = context;

        // Inflate options control
        inflate(context, R.layout.options, this);

        // References to nested framework controls
        _btnR = (ImageButton)findViewById(R.id.btnR);
        _animatedArcView = (AnimatedArcView)findViewById(R.id.animatedArcView);
        _layoutOptions = (RelativeLayout)findViewById(R.id.layoutOptions);

        // References to nested options controls
        _btnOptionTop = (ImageButton)findViewById(R.id.btnOptionTop);
        _btnOptionTopLeft = (ImageButton)findViewById(R.id.btnOptionTopLeft);
        _btnOptionTopRight = (ImageButton)findViewById(R.id.btnOptionTopRight);
        _btnOptionBottomLeft = (ImageButton)findViewById(R.id.btnOptionBottomLeft);
        _btnOptionBottomRight = (ImageButton)findViewById(R.id.btnOptionBottomRight);

        // References to labels for the option controls
        _lblOptionTop = (TextView)findViewById(R.id.lblOptionTop);
        _lblOptionTopLeft = (TextView)findViewById(R.id.lblOptionTopLeft);
        _lblOptionTopRight = (TextView)findViewById(R.id.lblOptionTopRight);
        _lblOptionBottomLeft = (TextView)findViewById(R.id.lblOptionBottomLeft);
        _lblOptionBottomRight = (TextView)findViewById(R.id.lblOptionBottomRight);

        // Setting a click listener makes the container clickable, so touches on its empty area
        // stop here and are only logged instead of reaching views behind it.
        setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Log.d(getClass().getName(), "click");
            }
        });

        // Add handler for R click
        _btnR.setOnClickListener(new OnClickListener()
        {
            public void onClick(View view) {
                // Notifies the application on every R tap, whether it opens or closes the options.
                ReliveApplication.uiActionTaken();

                // Any state other than VISIBLE, such as INVISIBLE or GONE, counts as closed.
                if(_layoutOptions.getVisibility() != View.VISIBLE)
                {
                    Animation animFadeIn = android.view.animation.AnimationUtils.loadAnimation(_context, R.anim.fadein);

                    _animatedArcView.show();
                    // The layout is made visible before the fade-in starts, so the animation has
                    // something to render.
                    _layoutOptions.setVisibility(VISIBLE);
                    _layoutOptions.startAnimation(animFadeIn);
                }
                else
                {
                    Animation animFadeOut = android.view.animation.AnimationUtils.loadAnimation(_context, R.anim.fadeout);

                    _animatedArcView.hide();
                    // The fade-out starts before the layout goes INVISIBLE. A ViewGroup still
                    // draws a child that has a running animation, so the fade plays out and the
                    // layout then stays hidden.
                    _layoutOptions.startAnimation(animFadeOut);
                    _layoutOptions.setVisibility(INVISIBLE);
                }
            }
        });
    }

    /**
     * Opens without a fade-in, but the arc still animates over 600 ms. Calling it while already
     * open restarts the arc from 0.
     */
    public void showOptions()
    {
        _animatedArcView.show();
        _layoutOptions.setVisibility(VISIBLE);
    }

    public void hideOptions()
    {
        // hide(false) drops the arc to 0 at once instead of animating the 600 ms sweep back.
        _animatedArcView.hide(false);
        _layoutOptions.setVisibility(INVISIBLE);
    }

    /**
     * The byte is autoboxed to a Byte tag on the button, so the shared click listener can read it
     * from the clicked view to learn which option was chosen.
     */
    public void setOptionButtonTop(Drawable drawable, String description, byte tag)
    {
        _btnOptionTop.setImageDrawable(drawable);
        _btnOptionTop.setTag(tag);
        _lblOptionTop.setText(description);
    }

    public void setOptionButtonTopLeft(Drawable drawable, String description, byte tag)
    {
        _btnOptionTopLeft.setImageDrawable(drawable);
        _btnOptionTopLeft.setTag(tag);
        _lblOptionTopLeft.setText(description);
    }

    public void setOptionButtonTopRight(Drawable drawable, String description, byte tag)
    {
        _btnOptionTopRight.setImageDrawable(drawable);
        _btnOptionTopRight.setTag(tag);
        _lblOptionTopRight.setText(description);
    }

    public void setOptionButtonBottomLeft(Drawable drawable, String description, byte tag)
    {
        _btnOptionBottomLeft.setImageDrawable(drawable);
        _btnOptionBottomLeft.setTag(tag);
        _lblOptionBottomLeft.setText(description);
    }

    public void setOptionButtonBottomRight(Drawable drawable, String description, byte tag)
    {
        _btnOptionBottomRight.setImageDrawable(drawable);
        _btnOptionBottomRight.setTag(tag);
        _lblOptionBottomRight.setText(description);
    }

    /**
     * Replaces any earlier listener on all five buttons at once; null clears them all.
     */
    public void setOptionButtonClickListener(OnClickListener onClickListener)
    {
        _btnOptionTop.setOnClickListener(onClickListener);
        _btnOptionTopLeft.setOnClickListener(onClickListener);
        _btnOptionTopRight.setOnClickListener(onClickListener);
        _btnOptionBottomLeft.setOnClickListener(onClickListener);
        _btnOptionBottomRight.setOnClickListener(onClickListener);
    }
}
