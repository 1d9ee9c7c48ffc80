/*
 * Looks up an event by the code typed in, on a background task, and acts on how many events match:
 * none shows the invalid label, one goes straight to the join-confirm screen unless the user is
 * already a member, and several replace the code field with a list to pick from. The lookup button
 * is enabled only while the field has text, and without a UserID a click opens sign-up instead. A
 * pending ReliveApplication.EventCode is used once on create to fill the field and start the
 * lookup. _listAssetTrust carries the last response from the task to the list's click handler.
 */
package com.wellavel.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellavel.R;
import com.wellavel.ReliveApplication;
import com.wellavel.api.APIClient;
import com.wellavel.api.AssetTrust;
import com.wellavel.api.AssetTrustResponse;
import com.wellavel.widgets.HeaderView;

import java.util.ArrayList;

public class EventLookupActivity extends ActivityBase {

	/**
	 * The activity itself, handed to the lookup task and the list adapter.
	 */
	private Context _context = null;
	
	private TextView _lblInvalid = null;
	private TextView _lblAlreadyJoined = null;
	private EditText _txtEventCode = null;
	private ListView _listViewEvent;
	/**
	 * Set from each non-null response in onPostExecute, whatever its size; stays null until the
	 * first lookup returns.
	 */
	private ArrayList<AssetTrust> _listAssetTrust = null;
	
	public void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.event_lookup);
		super.onCreate(savedInstanceState);
			
		_context = this;
		
		getIntent().getExtras();
		
		HeaderView headerView = getHeaderView();
		headerView.setHeaderButtonLeft(null);
		headerView.setHeaderButtonRight(null);
		headerView.setTitle("Join Event");
		
		_lblInvalid = (TextView)findViewById(R.id.lblInvalid);
		_lblAlreadyJoined = (TextView)findViewById(R.id.lblAlreadyJoined);
		_listViewEvent = (ListView)findViewById(R.id.listViewEvent);
		_txtEventCode = (EditText)findViewById(R.id.txtEventCode);
		
		final Button btnLookupEvent = (Button)findViewById(R.id.btnLookupEvent);
		
		_txtEventCode.requestFocus();
		// Starts disabled because the field is empty; the text watcher turns it on once something
		// is typed.
		btnLookupEvent.setEnabled(false);
		
		_txtEventCode.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {}

			public void beforeTextChanged(CharSequence s,
					int start, int count, int after) {}

			// Any non-empty text enables the button and hides both labels, so an old message goes
			// away once the user edits. Emptying the field only disables the button and leaves the
			// labels as they are.
			public void onTextChanged(CharSequence s, int start,
					int before, int count) 
			{
				String str = s.toString();
				if (str.length() > 0) {
					btnLookupEvent.setEnabled(true);
					_lblInvalid.setVisibility(View.GONE);
					_lblAlreadyJoined.setVisibility(View.GONE);
				}
				else {
					btnLookupEvent.setEnabled(false);
				}
			}
			
		});
		
		btnLookupEvent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (_txtEventCode.getText().toString().length() > 0)
				{
					// A lookup needs a signed-in user; with UserID null the click opens sign-up
					// and the code stays in the field.
					if (ReliveApplication.UserID != null) {
						lookupEvent();
					}
					else {
						Intent intent = new Intent(getApplicationContext(), SignUpActivity.class);
						startActivity(intent);
					}					
				}
			}
			
		});
		
		_listViewEvent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
			{
				// Rows are tagged with the AssetTrust Id in AssetTrustAdapter.getView, which lists
				// the same entries. An event the user already belongs to shows the already-joined
				// label, as a single match does.
				String assetTrustID = v.getTag().toString();
				AssetTrust assetTrust = null;
				
				// Linear search by Id; the first entry whose Id equals the row's tag is the one
				// used.
				for (int iAT=0; iAT<_listAssetTrust.size(); iAT++)
				{
					AssetTrust assetTrustCurrent = _listAssetTrust.get(iAT);
					if (assetTrustCurrent.Id.equals(assetTrustID))
					{
						assetTrust = assetTrustCurrent;
						break;
					}
				}
				
				if (hasAlreadyJoined(assetTrust))
				{
					_lblAlreadyJoined.setVisibility(View.VISIBLE);
				}
				else
				{
					startNextIntent(assetTrust);
				}
			}
		});
		
		// setText fires onTextChanged, which enables the button. EventCode is cleared before the
		// click so the automatic lookup happens once only, on the same path as a tap.
		if (ReliveApplication.EventCode != null)
		{
			_txtEventCode.setText(ReliveApplication.EventCode);
			
			ReliveApplication.EventCode = null;
			btnLookupEvent.performClick();
		}		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Result RESULTCODE_FINISH from the next screen is passed up unchanged, and this screen closes with
		// it.
		if (resultCode == ReliveApplication.RESULTCODE_FINISH)
		{	
			// pass this back onto the main window
			setResult(ReliveApplication.RESULTCODE_FINISH);
			finish();
		}
	}
	
	private void lookupEvent()
	{
		// The dialog shown here is dismissed in AssetTrustResponseLoadTask.onPostExecute, on every
		// outcome.
		showProgressDialog();
		_lblInvalid.setVisibility(View.GONE);
		
		AssetTrustResponseLoadTask assetTrustResponseLoadTask = new AssetTrustResponseLoadTask(_context,_txtEventCode.getText().toString());
		assetTrustResponseLoadTask.execute();
	}
	
	/**
	 * The network call runs in doInBackground on a worker thread; onPostExecute runs on the UI
	 * thread, where all the views are changed.
	 */
	private class AssetTrustResponseLoadTask extends AsyncTask<Void, Void, AssetTrustResponse> {
	
		private Context _context = null;
		private String _eventCode = null;
		
		public AssetTrustResponseLoadTask(Context context, String eventCode){
			this._context = context;
			this._eventCode = eventCode;		
		}

		@Override
		protected AssetTrustResponse doInBackground(Void... params) 
		{
			AssetTrustResponse assetTrustResponse = null;
			
			try 
			{			
				// Any exception is logged and leaves the response null, which onPostExecute
				// reports as offline.
				assetTrustResponse = APIClient.assetTrustLookup(_context, _eventCode);
			} 
			catch (Exception ex) 
			{
				Log.e(getClass().getName(), "error creating asset trust", ex);
			}
			
			return assetTrustResponse;
		}
		
		@Override
		protected void onPostExecute(AssetTrustResponse assetTrustResponse) 
		{
			dismissProgressDialog();
			
			// Branching on the number of matches: e.g. 3 values hide the code field and show a
			// three-row list, each row showing an event's Name.
			if (assetTrustResponse != null) 
			{
				_listAssetTrust = assetTrustResponse.Values;
				
				if (assetTrustResponse.Values.size() == 0)
				{
					_lblInvalid.setVisibility(View.VISIBLE);
				}
				else if (assetTrustResponse.Values.size() == 1)
				{
					if (hasAlreadyJoined(assetTrustResponse.Values.get(0)))
					{
						// you are already a member				
						_lblAlreadyJoined.setVisibility(View.VISIBLE);
					}
					else
					{
						startNextIntent(assetTrustResponse.Values.get(0));		
					}
				}
				else 
				{
					// The code field is hidden for the rest of this screen once a list is shown.
					_txtEventCode.setVisibility(View.GONE);
					_listViewEvent.setVisibility(View.VISIBLE);
					_listViewEvent.setAdapter(new AssetTrustAdapter(_context,assetTrustResponse.Values));
				}
			} 
			else 
			{
				showMessageOffline();
			}
		}
	}
	
	/**
	 * Compares each member's OwnerId with ReliveApplication.UserID and stops at the first equal
	 * one; an empty Members list gives false.
	 */
	private boolean hasAlreadyJoined(AssetTrust assetTrust)
	{
		boolean retVal = false;
		
		for (int i=0; i<assetTrust.Members.size(); i++)
		{
			if (assetTrust.Members.get(i).OwnerId.equals(ReliveApplication.UserID))
			{
				retVal = true;
				break;
			}
		}
		
		return retVal;
	}
	
	/**
	 * Passes resource id 0 to ArrayAdapter because getView below inflates its own row layout.
	 */
	public class AssetTrustAdapter extends ArrayAdapter<AssetTrust> 
	{
		private Context _context = null;
		private ArrayList<AssetTrust> _listAssetTrust;

		public AssetTrustAdapter(Context context, ArrayList<AssetTrust> listAssetTrust) 
		{
			super(context, 0, listAssetTrust);

			this._listAssetTrust = listAssetTrust;
			this._context = context;
		}

		public int getCount() 
		{
			return this._listAssetTrust.size();
		}

		/**
		 * Inflates a fresh listitem_event row on each call and tags it with the entry's Id, which
		 * the item click listener reads back to find the entry.
		 */
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			AssetTrust assetTrust = _listAssetTrust.get(position);
			
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.listitem_event, null);
			
			rowView.setTag(assetTrust.Id);
			
			TextView lblName = (TextView)rowView.findViewById(R.id.lblName);
			lblName.setText(assetTrust.Name);

			return rowView;
		}
	}
	
	/**
	 * Passes the entry on as JSON with the dates' escaped \\/ collapsed to \/. It is started for
	 * a result so RESULTCODE_FINISH can come back through onActivityResult.
	 */
	private void startNextIntent(AssetTrust assetTrust)
	{	
		final Intent intent = new Intent(getApplicationContext(), EventJoinConfirmActivity.class);
		Bundle bundle = new Bundle();	
			
        APIClient.getGson().toJson(assetTrust, AssetTrust.class).replace("\\\\/", "\\/");
		bundle.putString("bundlekey_assetTrust", APIClient.getGson().toJson(assetTrust, AssetTrust.class).replace("\\\\/", "\\/"));
			
		intent.putExtras(bundle);
		
		// Request code 0; onActivityResult checks only the result code.
		startActivityForResult(intent,0);
	}
}
