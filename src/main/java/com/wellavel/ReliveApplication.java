/*
 * Holds process-wide static state shared by activities, services and receivers: the signed-in user
 * id, the current story and asset lists, selected assets, signal events and message queues, plus
 * preference and bundle key names. Helpers read and update this state. They include a lock-guarded
 * status string that a "finding" value protects from being overwritten, and a UI-idle clock that
 * clears the CRUD-check event after three quiet minutes. Others are cached device and version
 * lookups, and linear searches that match AssetIDCurrent against Story or ListAsset, which must be
 * assigned first. Synchronization callbacks reach the UI only through ActivityCurrent.
 */
package com.wellavel;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.wellavel.activities.ActivityBase;
import com.wellavel.api.AssetTrust;
import com.wellavel.api.ClientMessageFlags;
import com.wellavel.api.ObjectCommentDetail;
import com.wellavel.api.PhotoAsset01;
import com.wellavel.api.Story;
import com.wellavel.api.StoryPart;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Pattern;

public class ReliveApplication extends Application {

	public static final boolean IsDev = 		
			false;
	
	/**
	 * Created once when the class loads, using the id returned by getFacebookAppID.
	 */
	public static final com.facebook.android.Facebook Facebook = new com.facebook.android.Facebook(getFacebookAppID());
	
    /**
     * Id of the asset being viewed; getStoryPartCurrent and getListAssetCurrent search for the
     * entry whose id equals it.
     */
    public static String AssetIDCurrent;
    
    public static AssetTrust AssetTrustCurrent;

    public static ArrayList<PhotoAsset01> ListAsset;

    public static Story Story;

	/**
	 * Each AutoResetEvent lets one thread wait for another thread's set() call; all of these start
	 * closed.
	 */
	public static final AutoResetEvent ResetEventImport = new AutoResetEvent(false);
	
	public static final AutoResetEvent ResetEventSynchronization = new AutoResetEvent(false);

	public static final AutoResetEvent ResetEventAutoContribute = new AutoResetEvent(false);
	
	public static boolean SkipLocalImport = true;
	
	/**
	 * BootBroadcastReceiver reads the stored user id from a preferences file of this same name, so
	 * the two must stay equal.
	 */
	public static final String PREFERENCES_NAME = "relivePreferences1";

	//User settings
	public static final String SETTING_COPY_IMAGES = "copy_images";
	public static final String SETTING_COPY_IMAGES_WIFI = "copy_images_wifi";
	public static final String SETTING_COPY_IMAGES_OFFLINE = "copy_images_offline";
	public static final String SETTING_UPLOAD_IMAGES_OLD = "upload_images_old";
	public static final String SETTING_UPLOAD_IMAGES_NEW = "upload_images_new";
	public static final boolean SETTING_UPLOAD_IMAGES_NEW_DEFAULT = true;
	public static final String SETTING_WATERMARK = "setting_watermark";
    public static final String SETTING_PUSHNOTIFICATIONS = "setting_pushnotifications";
    public static final boolean SETTING_PUSHNOTIFICATIONS_DEFAULT = true;
    public static final String SETTING_SHOWHIDDENEVENTS = "setting_showhiddenevents";
    public static final boolean SETTING_SHOWHIDDENEVENTS_DEFAULT = false;

	//Metadata settings
	public static final String SETTING_USER_ID = "user_id";
	public static final String SETTING_CLIENTAGENTID = "client_agent_id";
	public static final String SETTING_LAUNCH_DATE = "launch_date";
	public static final String SETTING_RECONCILED = "reconciled";
	public static final String SETTING_TIPS_DISMISSED = "tips_dismissed";

	public static final String SETTING_STORY_LAST_REQUESTED = "story_last_requested";
	
	//Facebook settings
	public static final String SETTING_FACEBOOK_ACCESS_TOKEN = "facebook_access_token";
	public static final String SETTING_FACEBOOK_ACCESS_EXPIRES = "facebook_access_expires";

    public static final String SETTING_CLIENT_SOCIAL_AGENT_EXISTS = "client_social_agent_exists";

	//Counting metrics
	public static final String SETTING_PHOTO_COUNT_LOCAL = "photo_count_local";
	public static final String SETTING_PHOTO_COUNT_FACEBOOK = "photo_count_facebook";
	public static final String SETTING_FACEBOOK_ADDED = "facebook_added";

	public static final String SETTING_WALKTHROUGH_COMPLETED = "walkthrough_completed";
	
	public static final String SETTING_RELIVE_ACCESS_TOKEN = "relive_access_token";
	
	/**
	 * Signed-in user id; while it is null, GCMIntentService drops every pushed message, and
	 * BootBroadcastReceiver restores it from preferences after a reboot.
	 */
	public static String UserID;
	
	public static String EventCode;

	public static String FacebookAccessToken;

	public static long FacebookAccessExpires;
	
	public static final String STATUS_NONE = "";
	public static final String STATUS_FINDING = "finding pictures";
	public static final String STATUS_SYNCING = "syncing pictures";
	
	public static final String LockWrite = "lockWrite";

	/**
	 * Activity that receives itemSynchronized callbacks; null while none is registered.
	 */
	public static ActivityBase ActivityCurrent;

	public static final String BUNDLEKEY_DATEBEGIN = "bundlekey_dateBegin";
	public static final String BUNDLEKEY_DATEEND = "bundlekey_dateEnd";
	public static final String BUNDLEKEY_BUCKETINDEX = "bundlekey_bucketIndex";
	public static final String BUNDLEKEY_ASSETID = "bundlekey_assetid";
	public static final String BUNDLEKEY_ASSETTRUSTID = "bundlekey_assettrustid";
	public static final String BUNDLEKEY_ASSETTRUSTNAME = "bundlekey_assettrustname";
	public static final String BUNDLEKEY_ALBUMNAME = "bundlekey_albumName";
	public static final String BUNDLEKEY_STORYID = "bundlekey_storyID";
	public static final String BUNDLEKEY_STORYNAME = "bundlekey_storyName";
	public static final String BUNDLEKEY_CLIENTID = "bundlekey_clientID";
	public static final String BUNDLEKEY_SHOWTOAST = "bundlekey_showToast";
    public static final String BUNDLEKEY_SHOWPREVNEXT = "bundlekey_showPrevNext";
	public static final String BUNDLEKEY_SKIPLOCALIMPORT = "bundlekey_skipLocalImport";
	public static final String BUNDLEKEY_ASSETTRUST = "bundlekey_assetTrust";

	
	/**
	 * Starts empty rather than null, so it can be scanned and toggled right away.
	 */
	public static ArrayList<PhotoAsset01> ListAssetSelected = new ArrayList<PhotoAsset01>();
	
	public static List<String> ListClientID = null;
	
	public static boolean ReconcileTrusts = false;
	
	public static boolean ShareMode = false;
	
	public static int ClientAgentUpdateDayLast = 0;
	
	public static final int  	RESULTCODE_AUTHENTICATED = 0xbef0;
	public static final int  	RESULTCODE_FINISH = 0xbeef;
	public static final int  	RESULTCODE_EVENTCREATED = 0xbef1;
	
	private static String _deviceID = null;
	
	/**
	 * Private and touched only by the three status methods, each under _lockStatus.
	 */
	private static String _status = STATUS_NONE;
	/**
	 * This string object serves only as the monitor for status reads and writes.
	 */
	private static String _lockStatus = "_lockStatus";
	
	public static ArrayList<Contact> Contacts = new ArrayList<Contact>();

	/**
	 * Epoch milliseconds of the last UI action; it starts at class load, so the idle clock counts
	 * from then.
	 */
	private static long _timeLastUIAction = (new Date()).getTime();
	
	/**
	 * Reset by uiActionTaken when the user acts again after more than 180 seconds of idleness.
	 */
	public static final AutoResetEvent ResetEventCrudCheck = new AutoResetEvent(false);

	public static final AutoResetEvent ResetEventUpload = new AutoResetEvent(false);
	
	public static final AutoResetEvent ResetEventInclusion = new AutoResetEvent(false);
	
	public static final AutoResetEvent ResetEventShare = new AutoResetEvent(false);

	public static final AutoResetEvent ResetEventAssets = new AutoResetEvent(false);

	/**
	 * Flags waiting to be handled; ProcessClientMessage adds a flag only while the same flag is
	 * not already queued.
	 */
	public static final LinkedBlockingQueue<ClientMessageFlags> QueueFlags = new LinkedBlockingQueue<ClientMessageFlags>();

	public static final LinkedBlockingQueue<String> QueueAssetTrust = new LinkedBlockingQueue<String>();
	
	public static String AssetTrustIDNew = null;
	
	public static ObjectCommentDetail ObjectCommentDetail;
	
	public static Boolean FacebookReauthRequired = false;

	/**
	 * Finds an email-like substring: a local part of letters, digits and ._%-, an @, a domain, and
	 * a final dot with a 2 to 4 letter ending; matches() would require the whole input to fit.
	 */
	public static final Pattern PatternEmail = Pattern.compile("[A-Za-z0-9._%-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}");

	public static String getFacebookAppID()
	{
		return "YOUR_FACEBOOK_APP_ID";
	}
	
	
	public static String getHockeyAppID()
	{
		return "YOUR_HOCKEYAPP_APP_ID";
	}
	
	public static String getGCMSenderID()
	{
		return "YOUR_GCM_SENDER_ID";
	}
	    
    /**
     * Call on each user interaction; the idle check must run before the timestamp is refreshed, or
     * the gap would always read as zero.
     */
    public static void uiActionTaken()
    {
    	if (ReliveApplication.getSecondsSinceLastUIAction() > 180) // if more than three minutes have elapsed, reset the ResetEventCrudCheck
    	{
    		ResetEventCrudCheck.reset();
    	}
    	
    	_timeLastUIAction = (new Date()).getTime();
    }
    
    public static long getSecondsSinceLastUIAction()
    {
    	// Integer division truncates, so 2,999 ms elapsed gives 2 seconds.
    	return ((new Date()).getTime() - _timeLastUIAction) / 1000;
    }

	public static String getStatus()
	{
		synchronized (_lockStatus)
		{
			return _status;
		}
	}

	public static void setStatus(String status)
	{
		synchronized(_lockStatus)
		{
			// Example: while the status is FINDING, setStatus(SYNCING) is ignored until
			// setStatusNone clears it; from NONE or SYNCING, any new value is written.
			if ((_status == STATUS_NONE) || (_status.equals(STATUS_FINDING) == false)) // if the status is still finding pictures, then don't overwrite it
			{
				_status = status;
			}
		}
	}

	/**
	 * Clears without any condition, which makes it the only way to leave STATUS_FINDING.
	 */
	public static void setStatusNone(String statusSetter)
	{
		synchronized(_lockStatus)
		{
			_status = STATUS_NONE;
		}
	}
	
	public static String getAppVersion(Context context)
	{
		String result = null;
		
		try 
		{
			// Joins version name and version code with an underscore, e.g. name 2.1 and code 14
			// give "2.1_14"; any lookup failure leaves null.
			result = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName + "_" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;						
		} catch (Exception ex) { }
		
		return result;
	}

	public static String getAppVersionName(Context context)
	{
		String result = null;
		
		try 
		{
			// Returns only the version name, or null if the package lookup throws.
			result = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;						
		} catch (Exception ex) { }
		
		return result;
	}
	
	public static String getDeviceID(Context context) { 
		
		// Looked up once and cached for the process; a null answer is queried again on the next
		// call.
		if (_deviceID == null)
		{
		     _deviceID = Settings.Secure.getString(context.getContentResolver(), 
		                       Settings.Secure.ANDROID_ID); 
		}
		
		return _deviceID;

	}
	
	public static String getDeviceName()
	{
		return Build.MODEL;
	}
	    
	
	/**
	 * Forwards a synchronization result to the current activity; any exception from it is logged
	 * and not rethrown, so the calling work continues.
	 */
	public static void itemSynchronized(ActivityBase.SynchronizedItemType itemType, Object item)
	{
		try
		{
			if (ReliveApplication.ActivityCurrent != null)
			{
				ReliveApplication.ActivityCurrent.itemSynchronized(itemType, item);
			}
		}
		catch (Exception ex)
		{
			Log.e(ReliveApplication.class.getName(), "itemSynchronized exception", ex);
		}
	}
	

	public static float dpToPixels(Context context, int dp)
	{
        // Example: density 2.0 and 16 dp give 32.0 pixels; the result is not rounded.
        float scale = context.getResources().getDisplayMetrics().density;
        return dp * scale;
	}

	/**
	 * The grid position of the first item in the row at a scroll offset, never above the first
	 * row. For example, 250 px with 100 px rows and 3 columns gives 6.
	 */
	public static int firstItemOfRowAt(float offset, float rowHeight, int columns)
	{
		// Negative offsets are clamped: -150 px over 100 px rows gives -1, which is raised to row
		// 0 and then multiplied by columns.
		return Math.max(0, (int) (offset / rowHeight)) * columns;
	}

    /**
     * Returns the first story part whose asset id equals AssetIDCurrent, or null if none matches;
     * Story and its Parts must be set, or the loop throws.
     */
    public static StoryPart getStoryPartCurrent()
    {
        int i; StoryPart result = null;

        for (i = 0; i < ReliveApplication.Story.Parts.size(); i++)
        {
            result = ReliveApplication.Story.Parts.get(i);
            if (result.Asset.Id.equals(AssetIDCurrent)) { return result; }
        }

        return null;
    }
    
    /**
     * Same linear search over ListAsset, which must be assigned before the call; returns null when
     * no id matches.
     */
    public static PhotoAsset01 getListAssetCurrent()
    {
        int i; PhotoAsset01 result = null;

        for (i = 0; i < ReliveApplication.ListAsset.size(); i++)
        {
            result = ReliveApplication.ListAsset.get(i);
            if (result.Id.equals(AssetIDCurrent)) { return result; }
        }

        return null;
    }
    
    /**
     * Selection is keyed by Id, not by object identity: the first entry with a matching Id is
     * removed, otherwise the given instance is appended. Toggling the same asset twice on an empty
     * list leaves it empty.
     */
    public static void ListAssetSelectedToggle(PhotoAsset01 asset)
    {
    	boolean wasFound = false;
    	
    	for (int i = 0; i < ReliveApplication.ListAssetSelected.size(); i++)
    	{
    		if (ListAssetSelected.get(i).Id.equals(asset.Id))
    		{
    			wasFound = true;
    			ListAssetSelected.remove(i);
    			break;
    		}
    	}
    	
    	if (wasFound == false)
    	{
    		ListAssetSelected.add(asset);
    	}
    }
    
    /**
     * Queues each flag except None, skipping any flag already waiting; for example, flags {None,
     * X} with X already queued add nothing.
     */
    public static void ProcessClientMessage(EnumSet<ClientMessageFlags> clientMessage)
    {
    	boolean addedMessage = false;

    	for (ClientMessageFlags messageFlag : clientMessage)
    	{
			if (messageFlag != ClientMessageFlags.None)
			{
				if (ReliveApplication.QueueFlags.contains(messageFlag) == false)
				{
					ReliveApplication.QueueFlags.add(messageFlag);
					addedMessage = true;
				}
			}
    	}

	}

	  
}
