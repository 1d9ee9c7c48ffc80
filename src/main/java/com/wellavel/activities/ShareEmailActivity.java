/*
 * Collects email recipients, a subject and a message for the currently selected photos, then
 * queues a share of them. Text in the address field is checked against
 * ReliveApplication.PatternEmail when a suggestion is picked, when the field loses focus, when a
 * space, comma or semicolon is typed, and when Send is tapped. Matching addresses go into
 * _listEmail, which RecipientListAdapter displays and which its delete icons shrink. Send starts
 * ShareEmailTask, which builds the share request, reuses the open story or builds a new one,
 * queues both through StoryBL, then clears the selection and finishes the activity.
 */
package com.wellavel.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellavel.R;
import com.wellavel.ReliveApplication;
import com.wellavel.api.PhotoAsset01;
import com.wellavel.api.SaveStoryRequest;
import com.wellavel.api.ShareMethod;
import com.wellavel.api.ShareTarget;
import com.wellavel.api.Story;
import com.wellavel.api.StoryPart;
import com.wellavel.api.StoryShare;
import com.wellavel.api.StoryShareRequest;
import com.wellavel.api.StoryShareResponse;
import com.wellavel.businessLogic.AssetBL;
import com.wellavel.businessLogic.StoryBL;
import com.wellavel.listeners.OnHeaderButtonClickListener;
import com.wellavel.widgets.HeaderView;

import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;

public class ShareEmailActivity extends ActivityBase
{
	private TextView _lblPostToFacebook = null;
	private AutoCompleteTextView _txtEmail;
	private ListView _listViewEmail;
	private EditText _txtSubject;
	private EditText _txtMessage;
	private CheckBox _chkPostToFacebook;
	private RecipientListAdapter _recipientListAdapter;
	private ArrayList<String> _listEmail = new ArrayList<String>();
	/**
	 * Set from the launching intent. It decides whether the share may point at the already open
	 * story instead of a newly built one.
	 */
	private String _storyID = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shareemail);

		String storyName = null;
		Bundle bundle = getIntent().getExtras();
		
		if (bundle != null)
		{
			if (bundle.containsKey("bundlekey_storyID"))
			{
				_storyID = bundle.getString("bundlekey_storyID");
			}
			
			if (bundle.containsKey("bundlekey_storyName"))
			{
				storyName = bundle.getString("bundlekey_storyName");
			}
		}

		final HeaderView headerView = getHeaderView();

		// Pluralises on the selection size; for example, 1 gives "Share 1 picture" and 3 gives
		// "Share 3 pictures".
		headerView.setTitle(String.format("Share %d picture%s", ReliveApplication.ListAssetSelected.size(), ReliveApplication.ListAssetSelected.size() == 1 ? "" : "s"));
		headerView.setHeaderButtonLeft(null);
		headerView.setHeaderButtonRight(null);
		headerView.setHeaderButtonRightPlain("Send");

		_txtEmail = (AutoCompleteTextView) findViewById(R.id.txtEmail);
		_txtSubject = (EditText) findViewById(R.id.txtSubject);
		_txtMessage = (EditText) findViewById(R.id.txtMessage);
		_listViewEmail = (ListView) findViewById(R.id.listViewEmail);
		_chkPostToFacebook = (CheckBox) findViewById(R.id.chkPostToFacebook);
		_lblPostToFacebook = (TextView) findViewById(R.id.lblPostToFacebook);
		
		SharedPreferences settings = getApplicationContext().getSharedPreferences("relivePreferences1", Context.MODE_PRIVATE);
		// Without a stored Facebook token, the post-to-Facebook checkbox and its label are hidden.
		String accessToken = settings.getString("facebook_access_token", null);
		
		if (accessToken == null)
		{
			_chkPostToFacebook.setVisibility(View.GONE);
			_lblPostToFacebook.setVisibility(View.GONE);
		}

		_txtEmail.requestFocus();

		// A story name passed in the intent wins. Otherwise setSubject derives the subject from
		// the newest date in the selection.
		if (storyName != null)
		{
			_txtSubject.setText(storyName);
		}
		else
		{
			setSubject();
		}
		
		// Reads every email row from the contacts provider. The DATA1 column of each row holds the
		// address used for suggestions.
		Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, null, null, null);
		ArrayList<String> listEmail = new ArrayList<String>();

		while (cursor.moveToNext())
		{
			Log.d(getClass().getName(), cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1)));
			listEmail.add(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1)));
		}
		cursor.close();

		// The suggestions are a snapshot array, so contacts that change later are not reflected
		// while the screen is open.
		ArrayAdapter<String> autoCompleteAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, listEmail.toArray(new String[listEmail.size()]));
		_txtEmail.setAdapter(autoCompleteAdapter);
		// The adapter wraps the _listEmail field, not the local listEmail of contact suggestions.
		// Adding to _listEmail and calling notifyDataSetChanged is enough to refresh the displayed
		// recipients.
		_recipientListAdapter = new RecipientListAdapter(getApplicationContext(), _listEmail);
		_listViewEmail.setAdapter(_recipientListAdapter);

		_txtEmail.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
			{
				String selection = adapterView.getAdapter().getItem(position).toString();
				// Only the first pattern match in the suggestion is used. An address already
				// listed is ignored, and the field text is then left unchanged.
				Matcher m = ReliveApplication.PatternEmail.matcher(selection);
				if (m.find())
				{
					String email = m.group();
					if (!_listEmail.contains(email))
					{
						_listEmail.add(email);
						_txtEmail.setText("");
						_recipientListAdapter.notifyDataSetChanged();
					}
				}
			}
		});

		_txtEmail.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				Log.i(getClass().getName(), "onFocusChange: " + hasFocus);

				// When focus leaves a non-empty field, its trimmed text is parsed. Text that does
				// not match stays in the field and turns red.
				if (!hasFocus)
				{
					if (_txtEmail.getText().toString().length() > 0)
					{
						parseEmailAddress(_txtEmail.getText().toString().trim());
					}
				}
			}
		});

		_txtEmail.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				String email = s.toString();

				if (email.length() > 0)
				{
					// a trailing space, comma or semicolon ends the address
					if (email.substring(email.length() - 1).equals(" ") || email.substring(email.length() - 1).equals(",") || email.substring(email.length() - 1).equals(";"))
					{
						parseEmailAddress(email.substring(0, email.length() - 1));
					}
				}
				else
				{
					if (_listEmail.size() > 0)
					{
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});

		headerView.setOnHeaderButtonRightPlainClickListener(new OnHeaderButtonClickListener()
		{
			@Override
			public void onHeaderButtonClicked(String label)
			{
				// Pending text is parsed first, so a typed but unterminated address still counts.
				// If it fails to match, the field turns red, but sending still goes ahead when
				// other targets exist.
				parseEmailAddress(_txtEmail.getText().toString().trim());
				
				// Sending needs at least one recipient or the Facebook box checked. Otherwise the
				// tap does nothing.
				if ((_listEmail.size() > 0) || (_chkPostToFacebook.isChecked()))
				{
					showProgressDialog();
					// The task receives the activity so it can enqueue the share with it and
					// finish it afterwards.
					new ShareEmailTask(ShareEmailActivity.this).execute();
				}
			}
		});
	}

	/**
	 * Adds the first pattern match in the text, unless already listed, and clears the field with its
	 * colour. With no match, the text stays and is coloured red.
	 */
	private void parseEmailAddress(String text)
	{
		Matcher m = ReliveApplication.PatternEmail.matcher(text);
		if (m.find())
		{
			if (!_listEmail.contains(m.group()))
			{
				_listEmail.add(m.group());
			}
			// The field is cleared whether or not the address was new, so a duplicate simply
			// disappears from the field.
			_recipientListAdapter.notifyDataSetChanged();
			_txtEmail.setText("");
			// Copies the subject field's colour list to undo any red left by an earlier failed
			// parse.
			_txtEmail.setTextColor(_txtSubject.getTextColors());
		}
		else
		{
			_txtEmail.setTextColor(Color.RED);
		}
	}

	/**
	 * Scans the selection for the latest AssetBL.getBestDate value and writes it as month name,
	 * day and year. Because after is strict, equal dates keep the first one found. An empty
	 * selection leaves the subject field untouched.
	 */
	private void setSubject()
	{
		Date dateNewest = null;

		for (int i = 0; i < ReliveApplication.ListAssetSelected.size(); i++)
		{
			PhotoAsset01 asset = ReliveApplication.ListAssetSelected.get(i);
			if ((dateNewest == null) || AssetBL.getBestDate(asset).after(dateNewest))
			{
				dateNewest = AssetBL.getBestDate(asset);
			}
		}

		if (dateNewest != null)
		{
			_txtSubject.setText(DateFormat.format("MMMM d, yyyy", dateNewest).toString());
		}
	}

	/**
	 * Displays the recipient list passed in. That list is shared with the activity, so removals
	 * made here also change what ShareEmailTask sends.
	 */
	public class RecipientListAdapter extends ArrayAdapter<String>
	{
		private ArrayList<String> _listRecipient;
		private Context _context = null;

		public RecipientListAdapter(Context context, ArrayList<String> listRecipient)
		{
			super(context, 0, listRecipient);
			_listRecipient = listRecipient;
			_context = context;
		}

		@Override
		public int getCount()
		{
			// getCount also sizes the list view. It hides the view when the list is empty and
			// otherwise sets its height to 40 dp per recipient, so 3 recipients give 120 dp
			// converted to pixels. All rows then fit without scrolling.
			if (_listRecipient.size() == 0)
			{
				_listViewEmail.setVisibility(View.GONE);
			}
			else
			{
				_listViewEmail.setVisibility(View.VISIBLE);
				_listViewEmail.getLayoutParams().height = _listRecipient.size() * (int) ReliveApplication.dpToPixels(_context, 40);
			}

			return _listRecipient.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			final String recipient = _listRecipient.get(position);
			View view = convertView;
			final LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call, with its own delete listener bound to this
			// row's address.
			view = layoutInflater.inflate(R.layout.listitem_recipient, null);
			TextView lblRecipient = (TextView) view.findViewById(R.id.lblRecipient);
			ImageView imgRecipientDelete = (ImageView) view.findViewById(R.id.imgRecipientDelete);
			lblRecipient.setText(recipient);

			imgRecipientDelete.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Removes the entry by value. Both add paths skip addresses already listed, so
					// exactly the tapped address goes.
					_listRecipient.remove(recipient);
					_recipientListAdapter.notifyDataSetChanged();
				}
			});

			return view;
		}
	}
	
	/**
	 * Builds and queues the share off the UI thread, then on the UI thread resets the shared
	 * selection state and closes the activity.
	 */
	private class ShareEmailTask extends AsyncTask<Void, Void, StoryShareResponse>
    {
    	private Activity _activity;
    	private String _clientID;
    	
    	public ShareEmailTask(Activity activity)
    	{
    		_activity = activity;
    	}
    	
    	protected StoryShareResponse doInBackground(Void... args)
		{
			StoryShareResponse storyShareResponse = null;
			
			try
			{
				SaveStoryRequest saveStoryRequest = null;

				StoryShareRequest storyShareRequest = new StoryShareRequest();
				
				storyShareRequest.OwnerId = ReliveApplication.UserID;
				storyShareRequest.Share = new StoryShare();
				storyShareRequest.Share.Name = _txtSubject.getText().toString();
				storyShareRequest.Share.OwnerId = ReliveApplication.UserID;
				storyShareRequest.Share.Message = _txtMessage.getText().toString();
				
				storyShareRequest.Share.ShareTargets = new ArrayList<ShareTarget>();
				
				for (int i = 0; i < _listEmail.size(); i++)
				{				   
					ShareTarget shareTarget = new ShareTarget();
					// One email target is added per recipient, in list order. Its ContactUrl is
					// the fixed email prefix followed by the address.
					shareTarget.ContactUrl = "relive://email/user/" + _listEmail.get(i);
					shareTarget.Method = ShareMethod.Email;
					storyShareRequest.Share.ShareTargets.add(shareTarget);
			    }
			    
				if (_chkPostToFacebook.isChecked())
				{
					ShareTarget shareTarget = new ShareTarget();
					// Adds a single Facebook album target for the current user when the box is
					// checked.
					shareTarget.ContactUrl = "relive://facebook/user/me?displayName=Facebook+Album";
					shareTarget.Method = ShareMethod.FacebookAlbum;
					storyShareRequest.Share.ShareTargets.add(shareTarget);
				}
				
				// The existing story is reused only when the intent's story is the app's open
				// story and its parts hold exactly the selected assets. In that case
				// saveStoryRequest stays null when passed to StoryBL.
				if ((_storyID != null) && (ReliveApplication.Story != null) && (_storyID.equals(ReliveApplication.Story.Id)) && (this.storyAssetsMatchSelection()))
				{
					storyShareRequest.Share.StoryId = _storyID;
				}
				else
				{
					// Otherwise a new story, named after the subject, is built with one part per
					// selected asset in selection order.
					saveStoryRequest = new SaveStoryRequest();
					saveStoryRequest.OwnerId = ReliveApplication.UserID;
					saveStoryRequest.Story = new Story();
					saveStoryRequest.Story.OwnerId = ReliveApplication.UserID;
					saveStoryRequest.Story.Name = _txtSubject.getText().toString();
					saveStoryRequest.Story.Parts = new ArrayList<StoryPart>();

					for (int i = 0; i < ReliveApplication.ListAssetSelected.size(); i++)
					{
						StoryPart storyPart = new StoryPart();
						storyPart.Asset = ReliveApplication.ListAssetSelected.get(i);
						saveStoryRequest.Story.Parts.add(storyPart);
					}
				}
				
				StoryBL.enqueueShare(_activity, saveStoryRequest, storyShareRequest);
				// Signals ResetEventShare only after enqueueing returns. An exception from
				// enqueueShare skips this signal.
				ReliveApplication.ResetEventShare.set();
			}
			catch (Exception ex)
			{
				// Failures are only logged. onPostExecute still runs, clearing the selection and
				// finishing the activity.
				Log.e(getClass().getName(), "share error", ex);
			}
			
			return storyShareResponse;
		}
		
		protected void onPostExecute(StoryShareResponse result)
		{
			// The selection is cleared and share mode is turned off before finishing. The caller
			// then receives RESULTCODE_FINISH as the activity result. Any exception in these steps
			// is swallowed.
			dismissProgressDialog();
			
			try
			{
				ReliveApplication.ListAssetSelected.clear();
				ReliveApplication.ShareMode = false;
				_activity.setResult(ReliveApplication.RESULTCODE_FINISH);
				_activity.finish();
			}
			catch (Exception ex)
			{
			}
		}

		/**
		 * Returns true when the sizes match and every selected asset's Id appears among the open
		 * story's parts, in any order. For example, selection {A,B} against parts {B,A} is true,
		 * while {A,C} against {A,B} returns false at C.
		 */
		private boolean storyAssetsMatchSelection()
		{
			boolean matches = false;
			
			if (ReliveApplication.ListAssetSelected.size() == ReliveApplication.Story.Parts.size())
			{
				boolean exists;
				
				for (int i = 0; i < ReliveApplication.ListAssetSelected.size(); i++)
				{
					PhotoAsset01 asset = ReliveApplication.ListAssetSelected.get(i);
					exists = false;
					
					for (int x = 0; x < ReliveApplication.Story.Parts.size(); x++)
					{
						if (asset.Id.equals(ReliveApplication.Story.Parts.get(x).Asset.Id))
						{
							exists = true;
							break;
						}
					}
					
					if (!exists)
					{
						return false;
					}
				}
				
				matches = true;
			}
			
			return matches;
		}
    }
}
