/*
 * Shows the signed-in user's events as a list of rows, each with a status icon, counts and a strip
 * of thumbnails, plus an options panel for finding, creating, joining, settings and sign in or
 * out. onResume reloads the user ID from preferences and starts EventsLoadTask, whose result
 * replaces the shared event list and feeds EventsAdapter. Each getView draws a row from the LRU
 * thumbnail cache, then starts an EventWorkerTask that decodes changed thumbnails in the
 * background and writes them back into that cache. Joining scans a code with CaptureActivity, and
 * AssetTrustResponseLoadTask then looks the code up and routes to sign-up or join confirmation.
 * Sync callbacks and hide actions restamp _lastRefreshTime and reload the list so rows redraw.
 */
package com.wellavel.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.wellavel.R;
import com.wellavel.ReliveApplication;
import com.wellavel.api.APIClient;
import com.wellavel.api.AssetTrust;
import com.wellavel.api.AssetTrustResponse;
import com.wellavel.api.PhotoAsset01;
import com.wellavel.businessLogic.AssetBL;
import com.wellavel.businessLogic.AssetTrustBL;
import com.wellavel.businessLogic.ValueObjects.AssetTrustDetail;
import com.wellavel.data.ReliveDatabaseAdapter;
import com.wellavel.listeners.GestureListener;
import com.wellavel.widgets.OptionsView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

public class HomeActivity extends ActivityBase {
	
	/**
	 * Leaves the adapter, cache, gesture detector, touch listener and remembered hide button null;
	 * onCreate builds the cache, detector and listener, and the first EventsLoadTask result builds
	 * the adapter.
	 */
	public HomeActivity() {
		super();
		
		_eventsAdapter = null;
		_cache = null;
		
		_gestureDetector = null;
		_onTouchListener = null;
		_btnHide = null;
	}
    
    /** Called when the activity is first created. */
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.home);
        
        int memClass = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        final int cacheSize = 1024 * 1024 * memClass / 50;
        // Keyed by event ID; LruCache's default sizeOf counts one per entry, so the cache holds
        // thumbnail sets for at most 30 events and evicts the least recently used one beyond that.
        this._cache = new LruCache<String, EventPodCacheItem>(30);
        
        this.getHeaderView().setTitle("Events");
        
        this._optionsView = (OptionsView)findViewById(R.id.optionsView);
        this._listViewEvents = (ListView)this.findViewById(R.id.listViewEvents);
        
        // Runs before the other buttons are set so the top-left slot reads Sign In or Sign Out
        // according to the UserID present at creation; onResume calls it again after reloading the
        // ID.
        this.setSignInButton();

        this._optionsView.setOptionButtonTop(this.getResources().getDrawable(R.drawable.button_find), "Find", TAG_OPTION_FIND);
        this._optionsView.setOptionButtonTopRight(this.getResources().getDrawable(R.drawable.button_create), "New Event", TAG_OPTION_NEWEVENT);
        this._optionsView.setOptionButtonBottomLeft(this.getResources().getDrawable(R.drawable.button_settings), "Settings", TAG_OPTION_SETTINGS);
        this._optionsView.setOptionButtonBottomRight(this.getResources().getDrawable(R.drawable.button_join), "Join Event", TAG_OPTION_JOINEVENT);
        
        this._optionsView.setOptionButtonClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Intent intent = null;
            	
            	// The clicked button's tag text is parsed as a byte and matched against the
            	// TAG_OPTION constants, so each option button's tag must be one of those numbers,
            	// for example "4" for Join Event; a tag that is not a number throws here.
            	switch (Byte.parseByte(v.getTag().toString())) {
            	case TAG_OPTION_FIND:
            		intent = new Intent(HomeActivity.this.getApplicationContext(), EventFindActivity.class);
            		HomeActivity.this.startActivity(intent);
            		break;
            	// Sign In and Sign Out share one tag, so whether this opens sign-up or the
            	// sign-out dialog depends only on whether UserID is null at click time.
            	case TAG_OPTION_SIGNIN:
            		if (ReliveApplication.UserID == null) {
                		intent = new Intent(HomeActivity.this.getApplicationContext(), SignUpActivity.class);
                		HomeActivity.this.startActivity(intent);
            		} else {
            			//sign out
            			HomeActivity.this.showSignOutDialog();
            		}
            		break;
            	case TAG_OPTION_NEWEVENT:
            		HomeActivity.this.startActivity(new Intent(HomeActivity.this.getApplicationContext(), EventCreateActivity.class));
            		break;
            	case TAG_OPTION_SETTINGS:
            		HomeActivity.this.startActivity(new Intent(HomeActivity.this.getApplicationContext(), SettingsActivity.class));
            		break;
            	case TAG_OPTION_JOINEVENT:
            		// Request code 0 is shared by every activity this screen starts for a result;
            		// onActivityResult looks only at the result code.
            		HomeActivity.this.startActivityForResult(new Intent(HomeActivity.this.getApplicationContext(), CaptureActivity.class), 0);
            		break;
            	}
            }
        });
        

        
        // A pending event code (set elsewhere in the application) sends the user straight to the
        // lookup screen on creation.
        if (ReliveApplication.EventCode != null) {
    		startActivity(new Intent(getApplicationContext(), EventLookupActivity.class));
        }
        
        _listViewEvents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //Get item
            	AssetTrustDetail assetTrustDetail = null;
            	
            	// The item click reads the list under the same lock that EventsLoadTask holds
            	// while swapping the reference, so the position indexes whichever list was last
            	// published.
            	synchronized (_listAssetTrustDetailLock) {
            		assetTrustDetail = _listAssetTrustDetail.get(position);
            	}
            	
                Bundle bundle = new Bundle();
               	
                // ThumbsActivity receives the event ID, name, and begin and end dates as epoch
                // milliseconds; onResume builds the same four keys for a newly created event.
                bundle.putString("bundlekey_assettrustid", assetTrustDetail.ID);
                bundle.putString("bundlekey_assettrustname", assetTrustDetail.Name);
                bundle.putLong("bundlekey_dateBegin", assetTrustDetail.DateBegin.getTime());
                bundle.putLong("bundlekey_dateEnd", assetTrustDetail.DateEnd.getTime());
                
                Intent intent = new Intent(HomeActivity.this.getApplicationContext(), ThumbsActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    
    	// The detector's verdict drives TouchListener, which both the list view and each row use
    	// to show or hide a row's hide button.
    	_gestureDetector = new GestureDetector(this, new GestureListener());
		_onTouchListener = new TouchListener();
        _listViewEvents.setOnTouchListener(_onTouchListener);
        
        checkForCrashes();
    }
    
	/**
	 * On Yes, wipes every key in the preferences file that onResume reads user_id from, clears the
	 * user ID and API cookies, then opens WelcomeActivity and finishes this screen so it is not
	 * left on the back stack; No only dismisses. setCancelable(false) forces one of the two
	 * buttons.
	 */
	private void showSignOutDialog() {
		// 1. Instantiate an AlertDialog.Builder with its constructor
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

// 2. Chain together various setter methods to set the dialog characteristics
		builder.setMessage("Are you sure you want to sign out?")
		       .setCancelable(false)
		       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		          	 
		        	   SharedPreferences settings = HomeActivity.this.getApplicationContext().getSharedPreferences("relivePreferences1", Context.MODE_PRIVATE);
		        	   
		        	   // commit() writes synchronously, so the cleared user_id is on disk before
		        	   // the next screen can read preferences.
		        	   settings.edit().clear().commit();
		        	   
		        	   ReliveApplication.UserID = null;
		        	   APIClient.clearCookies();
		        	   
		        	   HomeActivity.this.startActivity(new Intent(HomeActivity.this.getApplicationContext(), WelcomeActivity.class));
		        	   HomeActivity.this.finish();
		           }
		       })
		       .setNegativeButton("No", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		AlertDialog alert = builder.create();

		alert.show();
	}
    
    @Override
    public void onResume() {
    	super.onResume();
    	
    	this.checkForUpdates();

    	//disable temporary share mode
    	ReliveApplication.ShareMode = false;

    	// The user ID is reread from preferences on every resume, so a sign-in or sign-out done on
    	// another screen takes effect here.
    	SharedPreferences appPreferences = this.getSharedPreferences("relivePreferences1", Context.MODE_PRIVATE);
    	ReliveApplication.UserID = appPreferences.getString("user_id", null);
    	
    	Log.d(this.getClass().getName(), "onResume");
    	// A fresh timestamp marks every row holder as stale, so the next getView pass redraws rows
    	// rather than trusting earlier content.
    	_lastRefreshTime = (new Date()).getTime();
    	
    	this.setSignInButton();
    	this._optionsView.hideOptions();
    	
    	// Without a user the list is hidden and nothing is loaded; with one, the load task runs
    	// and may hide the list again if it comes back empty.
    	if (ReliveApplication.UserID == null) {
	        this._listViewEvents.setVisibility(View.GONE);
        } else {
	        this._listViewEvents.setVisibility(View.VISIBLE);
	        new EventsLoadTask(this).execute();
        }
    	
        // The ID field only acts as a flag: the bundle is built from AssetTrustCurrent, and the
        // flag is cleared after starting ThumbsActivity so the jump happens once.
        if (ReliveApplication.AssetTrustIDNew != null) {
            Bundle bundle = new Bundle();
           	
            bundle.putString("bundlekey_assettrustid", ReliveApplication.AssetTrustCurrent.Id);
            bundle.putString("bundlekey_assettrustname", ReliveApplication.AssetTrustCurrent.Name);
            bundle.putLong("bundlekey_dateBegin", AssetTrustBL.getDate(ReliveApplication.AssetTrustCurrent, true).getTime());
            bundle.putLong("bundlekey_dateEnd", AssetTrustBL.getDate(ReliveApplication.AssetTrustCurrent, false).getTime());
            
            Intent intent = new Intent(this.getApplicationContext(), ThumbsActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
            
            ReliveApplication.AssetTrustIDNew = null;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	// Any RESULT_OK, whether from scanning, sign-up or join confirmation, starts a fresh
    	// lookup of the stored EventCode; result code 2 shows an invalid-code message; cancel and
    	// other codes do nothing.
    	switch (resultCode) {
    	case Activity.RESULT_OK:
    		this.showProgressDialog();
    		// The progress dialog opened here is closed in the task's onPostExecute, whatever the
    		// outcome.
    		new AssetTrustResponseLoadTask(this, ReliveApplication.EventCode).execute();
    		break;
    	case Activity.RESULT_CANCELED:
    		break;
    	case 2:
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setMessage("Invalid code.");
    		builder.create().show();
    		break;
    	default:
    		break;
    	}
    }
    
    /**
     * Looks up the event code on a background thread and decides on the UI thread what the user
     * sees next.
     */
    private class AssetTrustResponseLoadTask extends AsyncTask<Void, Void, AssetTrustResponse> {
    	private Context _context = null;
        private String _eventCode = null;
        
        public AssetTrustResponseLoadTask(Context context, String eventCode) {
            super();
            _context = context;
            _eventCode = eventCode;
        }

    	@Override
    	protected AssetTrustResponse doInBackground(Void... params) {
	    	AssetTrustResponse assetTrustResponse = null;
    		
        	try {
        		// Any exception is logged and turned into a null result, which onPostExecute
        		// treats as being offline.
        		assetTrustResponse = APIClient.assetTrustLookup(this._context, this._eventCode);
	        } catch (Exception ex) {
	        	Log.e(this.getClass().getName(), "error creating asset trust", ex);
	        }
	        
	        return assetTrustResponse;
    	}

    	@Override
    	protected void onPostExecute(AssetTrustResponse assetTrustResponse) {
    		HomeActivity.this.dismissProgressDialog();
    		
    		if (assetTrustResponse != null) {
		        // No match means an invalid code and one match proceeds; a response with more than
		        // one value shows no dialog and starts nothing.
		        if (assetTrustResponse.Values.size() == 0) {
		        	AlertDialog.Builder builder = new AlertDialog.Builder(this._context);
		    		builder.setTitle("Error");
		    		builder.setMessage("Invalid event code.");
		    		builder.create().show();
		        } else if (assetTrustResponse.Values.size() == 1) {
		        	// A user who is already a member gets an error instead of a second join.
		        	if (HomeActivity.this.hasAlreadyJoined(assetTrustResponse.Values.get(0))) {
	    	        	AlertDialog.Builder builder = new AlertDialog.Builder(this._context);
	    	    		builder.setTitle("Error");
	    	    		builder.setMessage("You have already joined this event.");
	    	    		builder.create().show();
		        	} else {
		        		// Kept on the activity so the choice survives the trip through sign-up;
		        		// after sign-up returns RESULT_OK, onActivityResult repeats the lookup.
		        		HomeActivity.this._assetTrust = assetTrustResponse.Values.get(0);
			        	
			        	// A signed-out user is sent to sign-up first; a signed-in one goes to the
			        	// confirm screen with the event serialized as JSON.
			        	if (ReliveApplication.UserID == null) {
			        		HomeActivity.this.startActivityForResult(new Intent(HomeActivity.this.getApplicationContext(), SignUpActivity.class), 0);
			        	} else {
			        		Intent intent = new Intent(HomeActivity.this.getApplicationContext(), EventJoinConfirmActivity.class);
			        		Bundle bundle = new Bundle();
			        		
			        		// Gson writes a date's \/Date(...)\/ escape as \\/, which is collapsed
			        		// back to \/ so the confirm screen reads the date; a backslash in a text
			        		// stays escaped.
			        		bundle.putString("bundlekey_assetTrust", 
			        				APIClient.getGson().toJson(HomeActivity.this._assetTrust, AssetTrust.class).replace("\\\\/", "\\/"));
			        		// The JSON string under bundlekey_assetTrust is the only event data
			        		// the confirm screen receives from here.
			        		intent.putExtras(bundle);
			        		
			        		HomeActivity.this.startActivityForResult(intent, 0);
			        	}
		        	}
		        }
    		} else {
    			HomeActivity.this.showMessageOffline();
    		}
    	}
    }
    
    /**
     * Scans the event's members for one whose OwnerId equals the current UserID; with a null
     * UserID equals is always false, so the result is false.
     */
    private boolean hasAlreadyJoined(AssetTrust assetTrust) {
    	boolean retVal = false;
    	
		for (int ii = 0; ii < assetTrust.Members.size(); ii++) {
			if (assetTrust.Members.get(ii).OwnerId.equals(ReliveApplication.UserID)) {
				retVal = true;
				break;
			}
		}
    	
    	return retVal;
    }
    
    //Event Pod Thumbnail Cache
    private LruCache _cache = null;
    /**
     * Holds one event's thumbnail slots: listAssetID[i] names the asset whose decoded image is
     * listBitmap[i], and a null ID marks a slot with no decoded image. Both arrays are sized to
     * the row's eight image views.
     */
    public class EventPodCacheItem {
    	public String[] listAssetID;
        public Bitmap[] listBitmap;
    }

	@Override
	public void itemSynchronized(ActivityBase.SynchronizedItemType synchronizedItemType, Object obj) {
		//reload the event list
		if (synchronizedItemType == ActivityBase.SynchronizedItemType.EVENT ||
			synchronizedItemType == ActivityBase.SynchronizedItemType.METADATA ||
			synchronizedItemType == ActivityBase.SynchronizedItemType.IMAGE_THUMB) {
			
			Log.i(this.getClass().getName(), "itemSynchronized");
			_lastRefreshTime = (new Date()).getTime();
			
			new EventsLoadTask(this).execute();
		}
	}

    /**
     * Stored as the row view's tag; position, assetTrustID, thumbCount and lastRefreshTime decide
     * whether getView must redraw the row.
     */
    public static class ViewHolder {
        public int position;
        public double lastRefreshTime;
        public String assetTrustID;
        public int thumbCount;
        public TextView lblEventName;
        public TextView lblEventDetail;
        public TextView lblEventCountParticipants;
        public TextView lblEventCountPictures;
        
        public LinearLayout layoutThumbs;
        public ImageView imgEventStatus;        
        public ImageView[] listImageView;
        
        public Button btnHide;
    }
	
	private OptionsView _optionsView = null;
	private ListView _listViewEvents = null;
	private AssetTrust _assetTrust = null;
	/**
	 * Rows whose holder stamp is older than this value are redrawn; onResume and itemSynchronized
	 * bump it.
	 */
	private long _lastRefreshTime = (new Date()).getTime();
	
	/**
	 * Replaced whole by EventsLoadTask and read by the item click handler; the adapter keeps its
	 * own reference to the same list.
	 */
	private ArrayList<AssetTrustDetail> _listAssetTrustDetail = null;
	private final String _listAssetTrustDetailLock = "_listAssetTrustDetailLock";
	
	private EventsAdapter _eventsAdapter = null;
	/**
	 * Renders one row per event, handing thumbnail decoding to EventWorkerTask so getView itself
	 * only reads the cache.
	 */
	public class  EventsAdapter extends ArrayAdapter<AssetTrustDetail> { 	
		private static final int MAX_THUMB_COUNT = 8;
		private Context _context = null;
		public ArrayList<AssetTrustDetail> ListAssetTrustDetail;
	 
	    public EventsAdapter(Context context, ArrayList<AssetTrustDetail> listAssetTrustDetail) {
	    	// The superclass keeps the first list it was given, while EventsLoadTask later swaps
	    	// only ListAssetTrustDetail, so getCount and getView read the public field rather than
	    	// ArrayAdapter's own storage.
	    	super(context, 0, listAssetTrustDetail);
	    	ListAssetTrustDetail = listAssetTrustDetail;
            _context = context;
	    }
	   
	    @Override
	    public int getCount() {
	    	return ListAssetTrustDetail.size();
	    }
	 
		@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
        	// The row's data comes from the public list field, which is final-captured here for
        	// the hide button's click handler.
        	final AssetTrustDetail assetTrustDetail = ListAssetTrustDetail.get(position);
        	//The padding x 4 + half a thumb
        	double displayWidth = HomeActivity.this.getWindowManager().getDefaultDisplay().getWidth() - 53;
        	double thumbWidth = 250.0;
        	// Width left after 53 px of padding, divided by 250 px per thumb and rounded up, at
        	// most the row's eight slots. For example, a 720 px display gives 667 / 250 = 2.67, so 3
        	// thumbs.
        	int thumbCount = Math.min((int)Math.ceil(displayWidth / thumbWidth), MAX_THUMB_COUNT);

	        //Inflate the view and load/retrieve view components
            LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call and convertView is not reused, so each row
            // starts from the layout's defaults.
            View rowView = inflater.inflate(R.layout.listitem_event, null);
            
            ViewHolder viewHolder = new ViewHolder();
            // A new holder starts at position -1, which never equals a list position, so the
            // redraw block below runs for every row built here.
            viewHolder.position = -1;
            viewHolder.thumbCount = thumbCount;
            viewHolder.lblEventName = (TextView)rowView.findViewById(R.id.lblEventName);
            viewHolder.lblEventDetail = (TextView)rowView.findViewById(R.id.lblEventDetail);
            viewHolder.lblEventCountParticipants = (TextView)rowView.findViewById(R.id.lblEventCountParticipants);
            viewHolder.lblEventCountPictures = (TextView)rowView.findViewById(R.id.lblEventCountPictures);
            viewHolder.layoutThumbs = (LinearLayout)rowView.findViewById(R.id.layoutThumbs);
            viewHolder.imgEventStatus = (ImageView)rowView.findViewById(R.id.imgEventStatus);
            // Exactly eight image views fill the eight slots that MAX_THUMB_COUNT caps thumbCount
            // at.
            viewHolder.listImageView = new ImageView[] {
            		(ImageView)rowView.findViewById(R.id.imgEvent1), 
            		(ImageView)rowView.findViewById(R.id.imgEvent2),
            		(ImageView)rowView.findViewById(R.id.imgEvent3),
            		(ImageView)rowView.findViewById(R.id.imgEvent4),
            		(ImageView)rowView.findViewById(R.id.imgEvent5),
            		(ImageView)rowView.findViewById(R.id.imgEvent6),
            		(ImageView)rowView.findViewById(R.id.imgEvent7),
            		(ImageView)rowView.findViewById(R.id.imgEvent8)};
            viewHolder.btnHide = (Button)rowView.findViewById(R.id.btnHide);
            
            rowView.setTag(viewHolder);

            ViewHolder holder = (ViewHolder)rowView.getTag();
            
            // Short-circuits on the first true test, so the ID comparison is reached only when
            // positions match.
            if (holder.position != position ||
            	!holder.assetTrustID.equals(assetTrustDetail.ID) || 
            	holder.thumbCount != thumbCount || 
            	holder.lastRefreshTime < _lastRefreshTime) {
            	
            	holder.lastRefreshTime = _lastRefreshTime;
            	holder.position = position;
            	holder.assetTrustID = assetTrustDetail.ID;
            	
	            holder.lblEventName.setText(assetTrustDetail.Name);
	            
	            // A begin date in the future means not started; otherwise an end date in the past
	            // means finished; anything else is in progress. Both dates must be non-null.
	            if (assetTrustDetail.DateBegin.after(new Date())) {
	            	holder.lblEventDetail.setText(String.format("Starts %s", DateFormat.format("MMM d, yyyy @ h:mm a", assetTrustDetail.DateBegin)));
	            	holder.imgEventStatus.setImageDrawable(HomeActivity.this.getResources().getDrawable(R.drawable.notstarted));
	            } else if (assetTrustDetail.DateEnd.before(new Date())) {
	            	holder.lblEventDetail.setText("Finished");
	            	holder.imgEventStatus.setImageDrawable(HomeActivity.this.getResources().getDrawable(R.drawable.finished));
	            } else {
	            	holder.lblEventDetail.setText("In Progress");
	            	holder.imgEventStatus.setImageDrawable(HomeActivity.this.getResources().getDrawable(R.drawable.inprogress));
	            }
	            
	            holder.lblEventCountPictures.setText(Integer.toString(assetTrustDetail.AssetCount));
	            holder.lblEventCountParticipants.setText(Integer.toString(assetTrustDetail.ParticipantCount + 1));//+1 for the owner
	            
	            holder.btnHide.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
                		// Hiding goes to the database in the background, then EventHideTask
                		// reloads the list.
                		new EventHideTask(_context, assetTrustDetail.ID).execute();
		            }
	            });
	            
	            /***** Thumbnails *****/
	            EventPodCacheItem eventPodCacheItem = (EventPodCacheItem)_cache.get(assetTrustDetail.ID);
	            
	            // A cache hit draws the stored bitmaps at once; the worker started below may still
	            // replace them if the database shows different top assets.
	            if (eventPodCacheItem != null) {
	            	//use the cache if available, but allow background asynchronous refresh.
	            	boolean bitmapRendered = false;
            		Log.d(this.getClass().getName(), "cache hit");
            		
                    for (int ii = 0; ii < eventPodCacheItem.listBitmap.length; ii ++) {
                    	if (eventPodCacheItem.listBitmap[ii] != null) {
                    		bitmapRendered = true;
                    		holder.listImageView[ii].setImageBitmap(eventPodCacheItem.listBitmap[ii]);
                    	} else {
                    		holder.listImageView[ii].setImageBitmap(null);
                    	}
                    	
                    	// Slots past thumbCount are hidden; with thumbCount 3, indices 3 through 7
                    	// become GONE.
                    	if (ii + 1 > thumbCount) {
                        	holder.listImageView[ii].setVisibility(View.GONE);
                    	}
                    }
                    
                    // When every cached slot is empty the strip shows the default event background
                    // instead of blank images.
                    if (!bitmapRendered) {
                    	holder.layoutThumbs.setBackgroundResource(R.drawable.background_defaultevent);
                    }
	            	
	            } else {
	            	//clear the thumbnails before populating
		            for (ImageView imageView : holder.listImageView) {
		            	// With no cache entry every slot is blanked so the worker can fill them in
		            	// as bitmaps are decoded.
		            	imageView.setImageBitmap(null);
		            }
	            }
	                
	            // The cached item, possibly null, is handed to the worker so it can compare asset
	            // IDs and skip slots that have not changed.
	            new EventWorkerTask(_context, assetTrustDetail.ID, holder.thumbCount, holder.listImageView, holder.layoutThumbs, eventPodCacheItem).execute();
            }
            
            // Each row also gets the shared touch listener so a gesture on the row can reveal that
            // row's hide button.
            rowView.setOnTouchListener(_onTouchListener);
            
            return rowView;
	    }
	}

	/**
	 * Brings one event's thumbnail slots up to date with the database and, only when something
	 * changed, caches the result and redraws the row.
	 */
	class EventWorkerTask extends AsyncTask<Void, Void, EventPodCacheItem> {
        private Context _context = null;
        private String _assetTrustID = null;
        private int _thumbCount = 0;
        /**
         * Weak references let a row that has been discarded be collected while decoding runs;
         * onPostExecute skips slots whose view is gone.
         */
        private final WeakReference<ImageView>[] _imageViewReference;
        private LinearLayout _layoutThumbs = null;
        private EventPodCacheItem _eventPodCacheItem = null;
        
        public EventWorkerTask(Context context, String assetTrustID, int thumbCount, ImageView[] listImageView, 
        		LinearLayout layoutThumbs, EventPodCacheItem eventPodCacheItem) {
            super();
            _context = context;
            _assetTrustID = assetTrustID;
            _thumbCount = thumbCount;
            
            _imageViewReference = new WeakReference[listImageView.length];
            _layoutThumbs = layoutThumbs;
            _eventPodCacheItem = eventPodCacheItem;

            for (int ii = 0; ii < listImageView.length; ii++) {
            	_imageViewReference[ii] = new WeakReference<ImageView>(listImageView[ii]);
            }
        }

        @Override
        protected EventPodCacheItem doInBackground(Void... params) {
        	EventPodCacheItem eventPodCacheItem = null;
        	
            try {
            	boolean isDirty = false;
            	
            	// Without a cached item a blank one is built and marked dirty, so even an event
            	// with no thumbnails gets cached and its row gets the default background.
            	if (_eventPodCacheItem == null) {
            		_eventPodCacheItem = new EventPodCacheItem();
            		_eventPodCacheItem.listAssetID = new String[_imageViewReference.length];
                    _eventPodCacheItem.listBitmap = new Bitmap[_imageViewReference.length];              
                    isDirty = true;
            	}
            	
            	ReliveDatabaseAdapter readDatabaseAdapter = ReliveDatabaseAdapter.getReadInstance(_context);
            	// The database is asked for the event's top assets, with thumbCount passed as the
            	// first argument; only the first thumbCount slots are examined below.
            	ArrayList<PhotoAsset01> listAsset = readDatabaseAdapter.getTopAssets(_thumbCount, "_events_", _assetTrustID);
            	// Slot ii shows the ii-th top asset. A bitmap is decoded only when the asset ID in
            	// that slot changed, and the slot takes the ID only once its bitmap is decoded, so a
            	// thumbnail not yet downloaded is tried again on the next refresh. Slots past the
            	// end of the asset list are cleared.
            	for (int ii = 0; ii < _thumbCount; ii++) {
            		
            		if (ii < listAsset.size()) {
                        PhotoAsset01 asset = listAsset.get(ii);
                        
                        if (_eventPodCacheItem.listAssetID[ii] == null ||
                        	!_eventPodCacheItem.listAssetID[ii].equals(asset.Id)) {
                    		isDirty = true;
                    		
	                        String filename = AssetBL.getFilename(_context, asset.Id, true);
	                        
	                    	// A missing file leaves the slot's bitmap null, and the line below
	                    	// then keeps its ID null so the slot is retried.
	                    	_eventPodCacheItem.listBitmap[ii] = new File(filename).exists() ? BitmapFactory.decodeFile(filename) : null;
	                    	_eventPodCacheItem.listAssetID[ii] = _eventPodCacheItem.listBitmap[ii] != null ? asset.Id : null;
                        }
                	} else {
                		if (_eventPodCacheItem.listAssetID[ii] != null) {
                			_eventPodCacheItem.listAssetID[ii] = null;
                			_eventPodCacheItem.listBitmap[ii] = null;                        
                        
                			isDirty = true;
                		}
                	}
                }
            	
            	//Only copy into cache if it's different.
            	if (isDirty) {
                	// The same item object is stored and returned, so a later getView cache hit
                	// sees exactly what this task decoded.
                	HomeActivity.this._cache.put(_assetTrustID, _eventPodCacheItem);
                	eventPodCacheItem = _eventPodCacheItem;
            	}
                
        	} catch (Exception ex) {
        		// On an exception the result stays null, so onPostExecute leaves the row as it is.
        		Log.e(this.getClass().getName(), "EventWorkerTask error", ex);
            }

            // Null means either nothing changed or the update failed; in both cases the row keeps
            // what getView drew.
            return eventPodCacheItem;
        }

        @Override
        protected void onPostExecute(EventPodCacheItem eventPodCacheItem) {
            // A non-null result is always the dirty item built above, so its bitmap array exists
            // and has one entry per image view.
            if (eventPodCacheItem != null) {
    	    	boolean bitmapRendered = false;
            	
            	if (eventPodCacheItem != null && 
            		eventPodCacheItem.listBitmap != null && 
            		eventPodCacheItem.listBitmap.length > 0) {

            		// The strip turns black behind the thumbnails; if none of them turns out to
            		// hold a bitmap, the default background set below replaces it.
            		_layoutThumbs.setBackgroundColor(Color.BLACK);
                    
                    for (int ii = 0; ii < _imageViewReference.length; ii ++) {
                    	Bitmap bitmap = null;
                    	
                    	if (ii < eventPodCacheItem.listBitmap.length) {
                    		bitmap = eventPodCacheItem.listBitmap[ii];
                    	}
                		
	                	WeakReference<ImageView> weakReferenceImageView = _imageViewReference[ii];
	                	
	                    if (weakReferenceImageView != null) {
	                        ImageView imageView = weakReferenceImageView.get();
	                        
	                        if (imageView != null) {
			                    if (bitmap != null) {
		                    		bitmapRendered = true;
			                    	imageView.setImageBitmap(bitmap);
			                    } else {
			                    	imageView.setImageBitmap(null);
			                    }
			                    
			                    // Hides the same slots as the cache-hit path in getView, using the
			                    // thumbCount this task was started with.
			                    if (ii + 1 > _thumbCount) {
		                        	imageView.setVisibility(View.GONE);
			                    }
	                        }
	                    }
                    }
                } 
            	                
                if (!bitmapRendered) {
                	_layoutThumbs.setBackgroundResource(R.drawable.background_defaultevent);
                }
            }
        }
    }

   	/**
   	 * Reads the event list from the database in the background and publishes it to the activity's
   	 * shared list and the adapter.
   	 */
   	public class EventsLoadTask extends AsyncTask<Void, Void, ArrayList<AssetTrustDetail>> {
	    private Context _context = null;
	    
	    public EventsLoadTask(Context context) {
	        super();
	        _context = context;
	    }
	
	    /**
	     * Loads the event list.
	     */
	    @Override
	    protected ArrayList<AssetTrustDetail> doInBackground(Void... params) {
	    	ArrayList<AssetTrustDetail> assetTrustDetailList = null;
	        
	        try {
	        	SharedPreferences appPreferences = this._context.getSharedPreferences("relivePreferences1", Context.MODE_PRIVATE);
	        	// The show-hidden-events setting decides whether hidden events are part of the
	        	// list; it defaults to false.
	        	boolean showHiddenEvents = appPreferences.getBoolean("setting_showhiddenevents", false);
	         	// An exception leaves the result null, which leaves the current list and adapter
	         	// untouched.
	         	assetTrustDetailList = AssetTrustBL.getAssetTrustDetailList(_context, showHiddenEvents);
	        } catch (Exception ex) {
	        	Log.e(this.getClass().getName(), "getAssetTrustDetailList error", ex);
	        }
	        
	        return assetTrustDetailList;
	    }
	
	    @Override
	    protected void onPostExecute(ArrayList<AssetTrustDetail> listAssetTrustDetail) {
	        if (listAssetTrustDetail != null) {
	        	synchronized (_listAssetTrustDetailLock) {
	        		// The list reference is swapped under the lock that the item click handler
	        		// reads with.
	        		_listAssetTrustDetail = listAssetTrustDetail;
	        	}
	        	
	        	// An empty result hides the list view, even if onResume had just made it visible.
	        	if (HomeActivity.this._listAssetTrustDetail.size() == 0) {
	        		_listViewEvents.setVisibility(View.GONE);
	        	} else {
		        	_listViewEvents.setVisibility(View.VISIBLE);
	        	}
	
	        	// The adapter is created once and afterwards only given the new list and told to
	        	// redraw, so the list view keeps the same adapter.
	        	if (_eventsAdapter == null) {
	        		_eventsAdapter = new EventsAdapter(_context, _listAssetTrustDetail);
	        		_listViewEvents.setAdapter(_eventsAdapter);
	        	} else {
	        		_eventsAdapter.ListAssetTrustDetail = _listAssetTrustDetail;
	        		_eventsAdapter.notifyDataSetChanged();
	        	}
	        }
	    }
	}
   	
	/**
	 * Marks one event as hidden in the database, then reloads the list so the event disappears
	 * when hidden events are not shown.
	 */
	public class EventHideTask extends AsyncTask<Void, Void, Void> {
	    private Context _context = null;
	    private String _assetTrustID = null;
	    
	    public EventHideTask(Context context, String assetTrustID) {
	        super();
	        _context = context;
	        _assetTrustID = assetTrustID;
	    }
	
	    @Override
	    protected Void doInBackground(Void... params) {
	        try {
	        	ReliveDatabaseAdapter writeDatabaseAdapter = ReliveDatabaseAdapter.getWriteInstance(_context);
	        	writeDatabaseAdapter.assetTrustHide(_assetTrustID);
	        } catch (Exception ex) {
	        	Log.e(this.getClass().getName(), "EventHideTask error", ex);
	        }
	        
	        return null;
	    }
	
	    @Override
	    protected void onPostExecute(Void ret) {
	    	// Runs even when the hide failed, so the list always reloads after a hide attempt.
	    	new EventsLoadTask(_context).execute();
	    }
	}
	
	/**
	 * Treats a touch the gesture detector recognizes as a request to reveal the remembered row's
	 * hide button; any other touch hides that button and, on a RelativeLayout view, remembers its
	 * hide button for the next gesture.
	 */
	protected class TouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			boolean retVal = false;
			
			if (HomeActivity.this._gestureDetector.onTouchEvent(event)) {
				if (HomeActivity.this._btnHide != null)
					HomeActivity.this._btnHide.setVisibility(View.VISIBLE);
				
				// The touched view stops being clickable once a gesture is recognized, and
				// returning true consumes the event.
				view.setClickable(false);
				retVal = true;
			} else {
				if (HomeActivity.this._btnHide != null)
					HomeActivity.this._btnHide.setVisibility(View.GONE);
				// Any touched RelativeLayout replaces the remembered button; other views leave the
				// earlier one in place.
				if (view instanceof RelativeLayout)
					HomeActivity.this._btnHide = (Button)view.findViewById(R.id.btnHide);
			}
			
			return retVal;
		}
	}

	private GestureDetector _gestureDetector = null;	
	private TouchListener _onTouchListener = null;
	/**
	 * The one hide button currently tracked by TouchListener; only this button is shown or hidden
	 * in response to touches.
	 */
	private Button _btnHide = null;
	
	/**
	 * Each constant is matched against the number parsed from a clicked option button's tag.
	 */
	private final byte TAG_OPTION_FIND = 0;
	private final byte TAG_OPTION_SIGNIN = 1;
	private final byte TAG_OPTION_NEWEVENT = 2;
	private final byte TAG_OPTION_SETTINGS = 3;
	private final byte TAG_OPTION_JOINEVENT = 4;
	
	/**
	 * Fills the top-left slot with the same icon and tag in both states; only the label changes,
	 * and the click handler checks UserID to decide between sign-up and the sign-out dialog.
	 */
	private void setSignInButton() {
    	if (ReliveApplication.UserID == null) {
        	this._optionsView.setOptionButtonTopLeft(this.getResources().getDrawable(R.drawable.button_signin), "Sign In", TAG_OPTION_SIGNIN);
    	} else {
        	this._optionsView.setOptionButtonTopLeft(this.getResources().getDrawable(R.drawable.button_signin), "Sign Out", TAG_OPTION_SIGNIN);
    	}
	}
}
