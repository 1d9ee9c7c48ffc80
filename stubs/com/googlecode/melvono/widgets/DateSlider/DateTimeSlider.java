package com.googlecode.melvono.widgets.DateSlider;

import android.content.Context;

import java.util.Calendar;

/**
 * Small working replacement for the DateSlider library's date-and-time dialog (see DateSlider).
 */
public class DateTimeSlider extends DateSlider
{
    public DateTimeSlider(Context context, OnDateSetListener listener, Calendar initialTime)
    {
        super(context, listener, initialTime);
    }

    @Override
    protected boolean hasTime()
    {
        return true;
    }
}
