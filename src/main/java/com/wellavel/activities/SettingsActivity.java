/*
 * Shows a fixed four-row settings list and reacts to row taps and checkbox toggles. onCreate fills
 * the adapter with the four setting constants as strings, added in the order of their values, so a
 * row's list position equals its constant. The click listener relies on this when it switches on
 * the position, while SettingsAdapter parses the stored string back to a byte to choose each row's
 * content. The two checkbox rows keep their state in the relivePreferences1 preferences file. The
 * hidden-events flag is written directly when its box changes, while the push-notifications flag
 * is flipped inside ClientAgentUpdateTask, which then sets the checkbox back from the stored
 * value.
 */
package com.wellavel.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellavel.R;
import com.wellavel.ReliveApplication;
import com.wellavel.businessLogic.ClientBL;
import com.wellavel.widgets.HeaderView;

import java.util.ArrayList;

public class SettingsActivity extends ActivityBase
{
	/**
	 * Row identifiers. Each value is also the row's index in the list built in onCreate, so
	 * renumbering these or reordering the add calls would send taps to the wrong case.
	 */
	private static final byte USERSETTING_PUSHNOTIFICATIONS	= 0;
	private static final byte USERSETTING_RATEIT = 1;
	private static final byte USERSETTING_CONTACTUS = 2;
	private static final byte USERSETTING_SHOWHIDDENEVENTS = 3;
	private SettingsAdapter _settingsAdapter = null;
    private int _countUploadTotal = -1;
    private int _countUploadCurrent = -1;
    private int _countDownloadTotal = -1;
    private int _countDownloadCurrent = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.settings);
		super.onCreate(savedInstanceState);
		final HeaderView headerView = getHeaderView();
		
		headerView.setTitle("Settings");
		// Both header buttons are cleared, leaving only the title.
		headerView.setHeaderButtonLeft(null);
		headerView.setHeaderButtonRight(null);
		
		ArrayList<String> listSettings = new ArrayList<String>();
		
		listSettings.add(Byte.toString(USERSETTING_PUSHNOTIFICATIONS));
		listSettings.add(Byte.toString(USERSETTING_RATEIT));
		listSettings.add(Byte.toString(USERSETTING_CONTACTUS));
		listSettings.add(Byte.toString(USERSETTING_SHOWHIDDENEVENTS));
		
		// The adapter reads its preferences in its constructor, so it is created here after the
		// base onCreate has run.
		_settingsAdapter = new SettingsAdapter(SettingsActivity.this, listSettings);

	    final ListView listView = (ListView) findViewById(R.id.listView);
	    listView.setAdapter(_settingsAdapter);
		
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		    {
		    	Intent intent;
		    	
		    	// position is compared directly with the byte constants, which only lines up
		    	// because the rows were added in constant order. The two checkbox rows do nothing
		    	// on a row tap, because their state changes through the checkbox listeners
		    	// attached in getView.
		    	switch (position)
		    	{
		    		case USERSETTING_PUSHNOTIFICATIONS:
		    			break;
		    			
		    		case USERSETTING_RATEIT:
		    			// Hands the store-listing URI to whatever app handles ACTION_VIEW.
		    			// startActivity throws ActivityNotFoundException if no app can handle it.
		    			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.wellavel"));
		    			startActivity(intent);
		    			break;
		    			
		    		case USERSETTING_CONTACTUS:
		    			// Opens the support page in the same way as the store listing.
		    			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/Home/Support/"));
		    			startActivity(intent);
		    			break;
		    			
		    		case USERSETTING_SHOWHIDDENEVENTS:
		    			break;
		    	}
		    }
		});	
	}
	
	/**
	 * Caches one row's child views. Position keeps the row index as a byte, which is enough for
	 * the four rows here.
	 */
	private static class ViewHolder
	{
		public ImageView imgIcon;
		public TextView lblName;
		public TextView lblCount;
		public TextView lblDescription;
		public TextView lblCaret;
		public CheckBox chkSetting;
		public byte Position;
	}

	private class SettingsAdapter extends ArrayAdapter<String>
	{
		/**
		 * Same preferences file that ClientAgentUpdateTask reads and writes, so both work on the
		 * same push-notifications value.
		 */
		private SharedPreferences _settings = null;
		
		public SettingsAdapter(Context context, ArrayList<String> listSettings)
		{
			super(context, 0, listSettings);
			_settings = getApplicationContext().getSharedPreferences("relivePreferences1", Context.MODE_PRIVATE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder = null;
			View view = null;
			
			if (view == null)
			{
				final LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = layoutInflater.inflate(R.layout.listitem_setting, null);
				viewHolder = new ViewHolder();
				viewHolder.imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
				viewHolder.lblName = (TextView) view.findViewById(R.id.lblName);
				viewHolder.lblCount = (TextView) view.findViewById(R.id.lblCount);
				viewHolder.lblDescription = (TextView) view.findViewById(R.id.lblDescription);
				viewHolder.lblCaret = (TextView) view.findViewById(R.id.lblCaret);
				viewHolder.chkSetting = (CheckBox) view.findViewById(R.id.chkSetting);
				view.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) view.getTag();
			}
			
			// The listeners below capture this final copy, so each listener acts on the checkbox
			// of the row it was attached to.
			viewHolder.Position = (byte)position;
			final ViewHolder viewHolderFinal = viewHolder;
			
			// Each item is a constant stored as a string; for example, "3" parses to
			// USERSETTING_SHOWHIDDENEVENTS.
			switch (Byte.parseByte(getItem(position)))
			{
			    case USERSETTING_PUSHNOTIFICATIONS:
			    	viewHolder.lblName.setText("Enable push notifications");
			    	viewHolder.lblCount.setVisibility(View.GONE);
			    	viewHolder.lblDescription.setVisibility(View.GONE);
			    	viewHolder.lblCaret.setVisibility(View.GONE);
			    	viewHolder.chkSetting.setVisibility(View.VISIBLE);
			    	// An unset preference defaults to true, so push notifications first show as
			    	// enabled. setChecked runs before the listener below is attached, so loading
			    	// the stored state does not start an update task.
			    	viewHolder.chkSetting.setChecked(_settings.getBoolean("setting_pushnotifications", true));
			    	viewHolder.chkSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			    		@Override
				        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			    			// Any toggle, on or off, starts the same task. isChecked is ignored,
			    			// because the task inverts whatever value is stored.
			    			showProgressDialog();
			    			new ClientAgentUpdateTask(getApplicationContext(), viewHolderFinal.chkSetting).execute();
					    }
			    	});
			    	break;
			    	
			    case USERSETTING_SHOWHIDDENEVENTS:
			    	viewHolder.lblName.setText("Show Hidden Events");
			    	viewHolder.lblCount.setVisibility(View.GONE);
			    	viewHolder.lblDescription.setVisibility(View.GONE);
			    	viewHolder.lblCaret.setVisibility(View.GONE);
			    	viewHolder.chkSetting.setVisibility(View.VISIBLE);
			    	// An unset preference defaults to false, the opposite of the
			    	// push-notifications default.
			    	viewHolder.chkSetting.setChecked(_settings.getBoolean("setting_showhiddenevents", false));
			    	viewHolder.chkSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			    		@Override
				        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			    			// Writes the box's new state straight to preferences. commit is
			    			// synchronous, so the value is stored before the callback returns.
			    			_settings.edit().putBoolean("setting_showhiddenevents", viewHolderFinal.chkSetting.isChecked()).commit();
					    }
			    	});
			    	break;
			    	
			    case USERSETTING_RATEIT:
			    	// Link rows hide the icon and the checkbox and show the caret instead.
			    	// Checkbox rows leave the icon as inflated.
			    	viewHolder.imgIcon.setVisibility(View.GONE);
			    	// The second %s is always filled with an empty string, so the text reads
			    	// "Relive version <version> Rate It!".
			    	viewHolder.lblName.setText(String.format("Relive version %s%s Rate It!", ReliveApplication.getAppVersion(getApplicationContext()), ""));
			    	viewHolder.lblCount.setVisibility(View.GONE);
			    	viewHolder.lblDescription.setVisibility(View.GONE);
			    	viewHolder.lblCaret.setVisibility(View.VISIBLE);
			    	viewHolder.chkSetting.setVisibility(View.GONE);
			    	break;
			    case USERSETTING_CONTACTUS:
			    	viewHolder.imgIcon.setVisibility(View.GONE);
			    	viewHolder.lblName.setText("Contact  us");
			    	viewHolder.lblCount.setVisibility(View.GONE);
			    	viewHolder.lblDescription.setVisibility(View.GONE);
			    	viewHolder.lblCaret.setVisibility(View.VISIBLE);
			    	viewHolder.chkSetting.setVisibility(View.GONE);
			    	break;
			}
			
			return view;
		}
	}

	/**
	 * Flips the stored push-notifications flag off the UI thread and reports activity through
	 * ClientBL. It then closes the dialog and syncs the checkbox on the UI thread.
	 */
	private class ClientAgentUpdateTask extends AsyncTask<Void, Void, Void>
	{
		private Context _context = null;
		private CheckBox _chkSetting = null;
		
		public ClientAgentUpdateTask(Context context, CheckBox chkSetting)
		{
			_context = context;
			_chkSetting = chkSetting;
		}
		
		protected Void doInBackground(Void... args)
		{
			SharedPreferences settings = getSharedPreferences("relivePreferences1", MODE_PRIVATE);
			// Inverts the stored value and treats unset as true: unset or true becomes false, and
			// false becomes true. commit completes before updateLastActive is called.
			settings.edit().putBoolean("setting_pushnotifications", !settings.getBoolean("setting_pushnotifications", true)).commit();
			// Any exception from updateLastActive is swallowed, and the flipped flag stays saved
			// either way.
			try { ClientBL.updateLastActive(_context, true); } catch (Exception ex) {}			
			return null;
		}
		
		protected void onPostExecute(Void res)
		{
			// Closes the dialog opened by the checkbox listener that started this task.
			dismissProgressDialog();
			SharedPreferences settings = getSharedPreferences("relivePreferences1", MODE_PRIVATE);
			// Re-reads the stored flag so the box shows what was saved. When the box already
			// matches, setChecked changes nothing and fires no change callback.
			_chkSetting.setChecked(settings.getBoolean("setting_pushnotifications", true));
		}
	}
}
