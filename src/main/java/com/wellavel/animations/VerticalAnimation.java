/*
 * Builds four vertical slide animations for showing or hiding a view. Each factory returns a new
 * TranslateAnimation, measured in fractions of the parent's height, that lasts 350 ms and uses an
 * accelerating curve. The pairs inFromTop/outToBottom and inFromBottom/outToTop both move in one
 * direction, so one view can replace another in a single continuous slide.
 */
package com.wellavel.animations;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class VerticalAnimation {

    public static Animation inFromTopAnimation() {

        // Y runs from -1.0 to 0, that is, from one full parent height above the laid-out position
        // down to it, and X stays 0. With an 800 px parent, the view starts 800 px up.
        Animation inFromTop = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f
        );
        // The other three factories use the same 350 ms, so paired in and out slides finish
        // together.
        inFromTop.setDuration(350);
        // Motion starts slowly and speeds up toward the end.
        inFromTop.setInterpolator(new AccelerateInterpolator());

        return inFromTop;
    }

    /**
     * Moves the view from its position down by one parent height, which leaves it below the
     * parent.
     */
    public static Animation outToBottomAnimation() {

        Animation outToBottom = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f
        );

        outToBottom.setDuration(350);
        outToBottom.setInterpolator(new AccelerateInterpolator());

        return outToBottom;
    }

    /**
     * Starts one parent height below and rises to the laid-out position.
     */
    public static Animation inFromBottomAnimation() {

        Animation inFromBottom = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f
        );

        inFromBottom.setDuration(350);
        inFromBottom.setInterpolator(new AccelerateInterpolator());

        return inFromBottom;
    }

    /**
     * Moves the view up by one parent height, which leaves it above the parent.
     */
    public static Animation outToTopAnimation() {

        Animation outToTop = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f
        );

        outToTop.setDuration(350);
        outToTop.setInterpolator(new AccelerateInterpolator());

        return outToTop;
    }
}
