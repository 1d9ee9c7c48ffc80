/*
 * Supplies a fixed options menu of eight rows: a "View options" header at 0 with Pictures, Stories
 * and Surprise me below it, and an "App" header at 4 with Settings, Events and Share feedback.
 * getView inflates a fresh row on every call and ignores convertView, picking the header or option
 * layout by position. getItem and getItemId give nothing useful, so click handling can tell rows
 * apart only by position.
 */
package com.wellavel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellavel.R;

public class OptionsAdapter extends BaseAdapter
{
	// Class members
	private Context _context = null;

	//---------------------------------------------


	//---------------------------------------------
	public OptionsAdapter(Context context)
	{
		super();

		_context = context;
	}

	//---------------------------------------------


	@Override
	public Object getItem(int position)
	{
		// There is no backing data, so callers cannot identify a row from its item or id.
		return null;
	}

	//---------------------------------------------


	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	//---------------------------------------------


	@Override
	public int getCount()
	{
		// This count must match the positions handled in getView, 0 through 7; a larger count
		// would show option rows with no icon or label.
		return 8;
	}


	//---------------------------------------------

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Render header
		if ((position == 0) || (position == 4))
		{
			convertView = inflater.inflate(R.layout.listitem_options_header, null);

			TextView lblDescription = (TextView)convertView.findViewById(R.id.lblDescription);

			switch (position)
			{
				case 0:		// View options
					lblDescription.setText("View options");
					break;

				case 4:		// App
					lblDescription.setText("App");
					break;
			}

		} else		// Render option
		{
			// Every other position is an option row with an icon and a label, chosen by its exact
			// position.
			convertView = inflater.inflate(R.layout.listitem_options_option, null);

			ImageView imgIcon = (ImageView)convertView.findViewById(R.id.imgIcon);
			TextView lblDescription = (TextView)convertView.findViewById(R.id.lblDescription);

			switch (position)
			{
				case 1:		// Pictures
					imgIcon.setImageDrawable(_context.getResources().getDrawable(R.drawable.options_icon_pictures));
					lblDescription.setText("Pictures");
					break;

				case 2:		// Stories
					imgIcon.setImageDrawable(_context.getResources().getDrawable(R.drawable.options_icon_stories));
					lblDescription.setText("Stories");
					break;

				case 3:		// Surprise me
					imgIcon.setImageDrawable(_context.getResources().getDrawable(R.drawable.options_icon_surpriseme));
					lblDescription.setText("Surprise me!");
					break;

				case 5:		// Settings
					imgIcon.setImageDrawable(_context.getResources().getDrawable(R.drawable.options_icon_settings));
					lblDescription.setText("Settings");
					break;

				case 6:		// Events
					imgIcon.setImageDrawable(_context.getResources().getDrawable(R.drawable.options_icon_events));
					lblDescription.setText("Events");
					break;

				case 7:		// Share feedback
					imgIcon.setImageDrawable(_context.getResources().getDrawable(R.drawable.options_icon_feedback));
					lblDescription.setText("Share feedback");
					break;
			}
		}

		return convertView;
	}
}
