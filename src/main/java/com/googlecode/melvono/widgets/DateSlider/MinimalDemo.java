/*
 * Demonstrates the date slider in its smallest form: onCreate loads the layout and wires a button
 * whose click calls showDialog with DEFAULTDATESELECTOR_ID. Android then calls onCreateDialog,
 * which builds a DefaultDateSlider starting at the current time and tied to mDateSetListener. When
 * a date is picked, the listener writes it into dateText, so onCreate must have set that field
 * first.
 */
package com.googlecode.melvono.widgets.DateSlider;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.wellavel.R;

import java.util.Calendar;

public class MinimalDemo extends Activity {
	
	
	static final int DEFAULTDATESELECTOR_ID = 0;
	
	private TextView dateText;
	
	private DateSlider.OnDateSetListener 	mDateSetListener = 
            new DateSlider.OnDateSetListener() {
                public void onDateSet(DateSlider view, Calendar selectedDate) {
                	// %te gives the day of the month without padding, %tB the full month name and
                	// %tY the four-digit year, and %n inserts a line break.
                	dateText.setText(String.format("The chosen date:%n%te. %tB %tY", selectedDate, selectedDate, selectedDate));
                }
            };
            
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_main);

		dateText = (TextView) findViewById(R.id.selectedDateLabel);
		Button dateSelectButton = (Button) findViewById(R.id.defaultDateSelectButton);
		dateSelectButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog(DEFAULTDATESELECTOR_ID);
			}
		});
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		Calendar c = Calendar.getInstance();
		
		switch(id) {
		case DEFAULTDATESELECTOR_ID:
			dialog = new DefaultDateSlider(this,mDateSetListener,c);
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

}
