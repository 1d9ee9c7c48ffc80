package com.googlecode.melvono.widgets.DateSlider;

import android.content.Context;

import java.util.Calendar;

/**
 * Small working replacement for the DateSlider library's date-only dialog (see DateSlider).
 */
public class DefaultDateSlider extends DateSlider
{
    public DefaultDateSlider(Context context, OnDateSetListener listener, Calendar initialTime)
    {
        super(context, listener, initialTime);
    }
}
