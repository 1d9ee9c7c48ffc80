package com.wellavel.listeners;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Reports a horizontal swipe: onFling is true only when the fling runs mostly sideways over a
 * minimal distance and speed. Every other gesture is left unhandled, so plain taps and vertical
 * scrolls still reach the list.
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener
{
	private static final int SWIPE_MIN_DISTANCE = 50;
	private static final int SWIPE_MIN_VELOCITY = 100;

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		if (e1 == null || e2 == null)
			return false;

		float distanceX = Math.abs(e2.getX() - e1.getX());
		float distanceY = Math.abs(e2.getY() - e1.getY());

		return distanceX > SWIPE_MIN_DISTANCE && distanceX > distanceY && Math.abs(velocityX) > SWIPE_MIN_VELOCITY;
	}
}
