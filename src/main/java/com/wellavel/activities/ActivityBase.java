/*
 * Base screen for the app's activities. The create, start, resume and activity-result callbacks
 * each call ReliveApplication.uiActionTaken(), and start and resume record the activity as
 * ReliveApplication.ActivityCurrent. On create, a logged-in user flagged for Facebook
 * re-authorization is prompted. A successful authorize stores the token and expiry, clears the
 * flag and runs IdentityLoadTask, whose identityLoaded callback closes the progress dialog and
 * sets the import and synchronization reset events. Subclasses also get dialog, header camera
 * button, orientation, font and crash helpers, plus empty sync hooks they can override.
 */
package com.wellavel.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.wellavel.R;
import com.wellavel.ReliveApplication;
import com.wellavel.api.AuthenticateResponse;
import com.wellavel.api.PhotoAsset01;
import com.wellavel.businessLogic.ClientBL;
import com.wellavel.listeners.OnHeaderButtonClickListener;
import com.wellavel.task.IdentityLoadTask;
import com.wellavel.widgets.HeaderView;

import net.hockeyapp.android.CrashManager;

public abstract class ActivityBase extends FragmentActivity
    
    implements IdentityLoadTask.IIdentityLoadCallback
{
    /**
     * Holds only the most recently shown progress dialog; dismissProgressDialog acts on this one,
     * and it is null until showProgressDialog first runs.
     */
    private ProgressDialog _progressDialog = null;
    /**
     * Filled lazily by getHeaderView.
     */
    private HeaderView _headerView = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        ReliveApplication.uiActionTaken();
                
        //a logged-in user whose Facebook authorization has lapsed must re-authorize
        if (ReliveApplication.UserID != null)
        {
            if (ReliveApplication.FacebookReauthRequired)
            {
                Log.d(this.getClass().getName(), "ReliveApplication.Facebook.isSessionValid(): " + ReliveApplication.Facebook.isSessionValid());
                
                // The dialog cannot be cancelled, so the user must choose; "No" only closes it and
                // leaves FacebookReauthRequired set, so the prompt appears again on the next
                // onCreate of any screen.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Facebook authorization is required to continue using Relive.")
                	   .setCancelable(false)
                	   .setPositiveButton("Continue", new DialogInterface.OnClickListener() 
                	   {
                		   public void onClick(DialogInterface dialog, int id) 
                		   {
                			   facebookAuthorize();
                		   }
                	   })
                	   .setNegativeButton("No", new DialogInterface.OnClickListener() 
                	   {
                		   public void onClick(DialogInterface dialog, int id) 
                		   {
                			   dialog.cancel();
                		   }
                	   });
                
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }
    
    /**
     * Subclasses that override this should call super so the UI action is still recorded.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {    	
    	ReliveApplication.uiActionTaken();
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    private void facebookAuthorize()
    {
    	ReliveApplication.Facebook.authorize(this, 
        		new String[] { "offline_access", "email", "user_photos", "publish_stream" }, 
        		new Facebook.DialogListener() 
    	{
    		@Override
    		public void onComplete(Bundle values)
    		{
    			// This dialog stays up until identityLoaded runs after the identity task reports
    			// back.
    			showProgressDialog();
    			
    			String accessToken = ReliveApplication.Facebook.getAccessToken();
    			Log.d(this.getClass().getName(), "new FB token received");
    			
    			Log.d(this.getClass().getName(), "ReliveApplication.Facebook.isSessionValid(): " + ReliveApplication.Facebook.isSessionValid());
    	        
    	        SharedPreferences settings = 
    	        	ActivityBase.this.getSharedPreferences("relivePreferences1", Context.MODE_PRIVATE);
    	        // Token and expiry are written in two separate edits, each committed on its own.
    	        settings.edit().putString("facebook_access_token", accessToken).commit();
    	        settings.edit().putLong("facebook_access_expires", ReliveApplication.Facebook.getAccessExpires()).commit();
    	        
    	        // Cleared before the identity load starts, so screens created from now on skip the
    	        // re-authorization prompt.
    	        ReliveApplication.FacebookReauthRequired = false;
    	        
    	        //exchange the new Facebook token for the user's identity
    	        loadIdentity();
    		}
    		
    		@Override
    		public void onFacebookError(FacebookError error)
    		{
    			// Facebook errors are only logged and the user sees nothing; no progress dialog
    			// has been shown on this path.
    			Log.e(this.getClass().getName(), "fb.onFacebookError " + error.toString());
    		}
    		
    		@Override
    		public void onError(DialogError e)
    		{
    			Log.e(this.getClass().getName(), "fb.onFacebookError " + e.toString());
    			// Dialog-level errors get a message suggesting a connectivity problem.
    			showErrorDialog("Unable to log in... do you have a WIFI or 3G connection?");
    		}
    		
    		@Override
    		public void onCancel()
    		{
    			Log.d(this.getClass().getName(), "fb.onCancel");
    		}
        });
    }
    
    /**
     * Passes this activity as the IIdentityLoadCallback, so completion comes back through
     * identityLoaded.
     */
    private void loadIdentity()
    {
    	IdentityLoadTask authTask = 
            new IdentityLoadTask(this, ReliveApplication.Facebook.getAccessToken());
        authTask.execute();
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
        ReliveApplication.uiActionTaken();  
        // Set in both onStart and onResume so the screen now visible is the one recorded.
        ReliveApplication.ActivityCurrent = this;
    }
    
    /**
     * The response is not read here; the callback only ends the wait shown in onComplete and sets
     * both reset events.
     */
    public void identityLoaded(AuthenticateResponse authenticateResponse)
	{
		dismissProgressDialog();
		ReliveApplication.ResetEventImport.set();
		ReliveApplication.ResetEventSynchronization.set();
	}
    
    @Override
    protected void onResume() 
    {
        ReliveApplication.uiActionTaken();
        
        super.onResume();
        ReliveApplication.ActivityCurrent = this;
    }
    
    protected void showProgressDialog()
    {
    	// Indeterminate, with an empty title and message.
    	_progressDialog = ProgressDialog.show(this, "", "", true);
    }
    
    protected void dismissProgressDialog()
    {
    	// Exceptions from dismiss are swallowed so a failed dismiss never reaches the caller; the
    	// null check allows calling this before any dialog was shown.
    	try
    	{
    		if (_progressDialog != null)
    		{
    			_progressDialog.dismiss();
    		}
    	}
    	catch(Exception ex)
    	{
    		
    	}
    }
    
    protected void setPhonePortraitOnly()
    {
    	// Tablets keep whatever orientation the system chooses.
    	if (!ClientBL.isTablet(this))
    	{
    		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	}
    }
    
    protected void showMessageOffline()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        builder.setTitle("Error");
        builder.setMessage("The internet connection appears to be offline");


        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
    
    protected void setRightButtonCamera()
    {
    	// With a camera, the right header button opens the still-image camera with request code 0,
    	// and the result passes through onActivityResult; without one, the right button is set to
    	// null.
    	if (ClientBL.hasCamera(this))
    	{
    		getHeaderView().setOnHeaderButtonRightClickListener(new OnHeaderButtonClickListener()
    	    {
    	        @Override
    	        public void onHeaderButtonClicked(String text)
    	        {
                    Intent intent = new Intent("android.media.action.STILL_IMAGE_CAMERA");
                    startActivityForResult(intent, 0);
    	        }
    	    });
    	}
    	else
    	{
    		getHeaderView().setHeaderButtonRight(null);
    	}
    }
    
    protected HeaderView getHeaderView()
    {
    	// A null lookup is not cached, so a call made before setContentView is retried next time.
    	if (_headerView == null)
    	{
    		_headerView = (HeaderView) findViewById(R.id.headerView);
    	}
    	
    	return _headerView;
    }
    
    /**
     * Categories reported to itemSynchronized.
     */
    public enum SynchronizedItemType
    {
        CLIENTS,
        ASSETCOUNT,
        METADATA,
        IMAGE_THUMB,
        IMAGE,
        EVENT,
        STORY        
    }    
    
    /**
     * Asset sync only forwards to progressUpdated; it and itemSynchronized do nothing here and are
     * meant for subclasses to override.
     */
    public void assetSynchronized(PhotoAsset01 asset)
    {
        progressUpdated();
    }
    
    protected void progressUpdated()
    {        
    }
    
    public void itemSynchronized(SynchronizedItemType synchronizedItemType, Object object)
    {        
    }    
    
    protected Typeface getFontAndeslight()
    {
    	// Each call loads a new Typeface from the asset file; nothing is cached.
    	return Typeface.createFromAsset(this.getAssets(), "fonts/Andeslight.otf");
    }
    
    protected Typeface getFontMuseoSlab()
    {
    	return Typeface.createFromAsset(this.getAssets(), "fonts/Museo_Slab_500.otf");
    }
    
    protected Typeface getFontOpenSansRegular()
    {
    	return Typeface.createFromAsset(this.getAssets(), "fonts/OpenSans-Regular.ttf");    	
    }
    
    /********************************************************************
     * CRASH/UPDATE MANAGEMENT - HOCKEYAPP
     *******************************************************************/
    
    protected void checkForCrashes()
    {
        // Registers HockeyApp crash reporting with the application's HockeyApp ID.
        CrashManager.register(this, ReliveApplication.getHockeyAppID());
    }
        
    protected void checkForUpdates() 
    {
    }
    
    protected void showErrorDialog(String message)
    {        
    	// A message-only dialog with no buttons.
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);        
    	builder.setMessage(message);
    	AlertDialog alertDialog = builder.create();
    	alertDialog.show();        
    }
}
