package com.googlecode.melvono.widgets.DateSlider;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Small working replacement for the DateSlider library by D. Berndt, which can't be had here.
 * A dialog with the platform's date picker (and time picker, in subclasses that ask for one);
 * "Set" hands the chosen date to the listener's onDateSet and closes, "Cancel" only closes.
 */
public class DateSlider extends Dialog
{
    public interface OnDateSetListener
    {
        void onDateSet(DateSlider view, Calendar selectedDate);
    }

    private final OnDateSetListener _listener;
    private final Calendar _time;
    private DatePicker _datePicker;
    private TimePicker _timePicker;

    public DateSlider(Context context, OnDateSetListener listener, Calendar initialTime)
    {
        super(context);
        _listener = listener;
        _time = (Calendar) initialTime.clone();
    }

    /** Whether the dialog also lets the user set the time of day. */
    protected boolean hasTime()
    {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(hasTime() ? "Set date and time" : "Set date");

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);

        _datePicker = new DatePicker(getContext());
        _datePicker.init(_time.get(Calendar.YEAR), _time.get(Calendar.MONTH), _time.get(Calendar.DAY_OF_MONTH), null);
        layout.addView(_datePicker);

        if (hasTime())
        {
            _timePicker = new TimePicker(getContext());
            _timePicker.setHour(_time.get(Calendar.HOUR_OF_DAY));
            _timePicker.setMinute(_time.get(Calendar.MINUTE));
            layout.addView(_timePicker);
        }

        LinearLayout buttons = new LinearLayout(getContext());
        Button set = new Button(getContext());
        set.setText("Set");
        set.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (_listener != null)
                    _listener.onDateSet(DateSlider.this, getTime());
                dismiss();
            }
        });
        Button cancel = new Button(getContext());
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
        buttons.addView(set);
        buttons.addView(cancel);
        layout.addView(buttons);

        setContentView(layout);
    }

    /** The date and time that the pickers show now. */
    public Calendar getTime()
    {
        Calendar result = (Calendar) _time.clone();
        result.set(_datePicker.getYear(), _datePicker.getMonth(), _datePicker.getDayOfMonth());
        if (_timePicker != null)
        {
            result.set(Calendar.HOUR_OF_DAY, _timePicker.getHour());
            result.set(Calendar.MINUTE, _timePicker.getMinute());
        }
        return result;
    }
}
