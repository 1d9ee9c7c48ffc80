/*
 * Base class for map screens built on MapActivity, giving subclasses the same helpers as the other
 * screens: one progress dialog, a header view looked up once, offline and error alerts, a portrait
 * lock on phones, a camera header button, fonts from assets and crash reporting through
 * CrashManager. progressUpdated and itemSynchronized do nothing here and are hooks for subclasses;
 * isRouteDisplayed answers MapActivity with false.
 */
package com.wellavel.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.MediaStore;

import com.google.android.maps.MapActivity;
import com.wellavel.R;
import com.wellavel.ReliveApplication;
import com.wellavel.businessLogic.ClientBL;
import com.wellavel.listeners.OnHeaderButtonClickListener;
import com.wellavel.widgets.HeaderView;

import net.hockeyapp.android.CrashManager;

public abstract class MapActivityBase extends MapActivity {

    private ProgressDialog _progressDialog = null;
	private HeaderView _headerView = null;
	
	/**
	 * Kinds of record passed to itemSynchronized, so a subclass can tell what was synchronized.
	 */
	public enum SynchronizedItemType {
		CLIENTS,
		ASSETCOUNT,
		METADATA,
		IMAGE_THUMB,
		IMAGE,
		EVENT,
		STORY
	}
	
	protected boolean isRouteDisplayed()
	{
		return(false);
	}
	
	protected void progressUpdated() 
	{
		// Override to show a progress bar
	}
	
	public void itemSynchronized(SynchronizedItemType synchronizedItemType, Object entity) 
	{
		// Override to be notified when a record is synchronized
	}
	
	public void onCreate(Bundle bundle)
	{					
		super.onCreate(bundle);
		
	}

	@Override
	protected void onStart()
	{
		super.onStart();		
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();

	}
	
	protected void showProgressDialog()
	{
		// Indeterminate, with empty title and message.
		_progressDialog = ProgressDialog.show(this, "", "", true);
	}
	
	protected void dismissProgressDialog()
	{
		// The null check covers a dismiss before any show, and exceptions from dismiss are
		// swallowed so callers never see them.
		try 
		{
			if(_progressDialog != null)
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
		// Tablets keep whatever orientation the system gives; only phones are locked.
		if(!ClientBL.isTablet(this))
		{
			// Lock phone to portrait
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
		}
	}
	
	protected void showMessageOffline()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Error");
		builder.setMessage("The internet connection appears to be offline");
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	protected void setRightButtonCamera()
	{
		// Show the camera button
		if (ClientBL.hasCamera(this))
		{
		     // Opens the still-image camera for a result with request code 0; no result handling
		     // is done in this class.
		     OnHeaderButtonClickListener headerButtonClickListenerCamera = new OnHeaderButtonClickListener() 
		     {
		    	 public void onHeaderButtonClicked(String headerButtonID)
		    	 {
		    		Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
		    		startActivityForResult(intent, 0);

		    	 }
		     };
		     getHeaderView().setOnHeaderButtonRightClickListener(headerButtonClickListenerCamera);
		}
		else
		{
			// Without a camera the right header button is removed by passing null.
			getHeaderView().setHeaderButtonRight(null);
		}
	}
	
	// We use a view defined in the xml
	protected HeaderView getHeaderView()
	{
		// The lookup is cached once it finds the view, so the content view must contain
		// R.id.headerView before the first call; a null result is not cached and is retried next
		// time.
		if(_headerView == null)
		{
			_headerView = (HeaderView)findViewById(R.id.headerView);
		}
		
		return(_headerView);
	}

    protected Typeface getFontAndeslight()
    {
        // Each call loads a new Typeface from the asset file.
        return Typeface.createFromAsset(getAssets(), "fonts/Andeslight.otf");
    }

    protected Typeface getFontMuseoSlab()
    {
        return Typeface.createFromAsset(getAssets(),"fonts/Museo_Slab_500.otf");
    }

    protected Typeface getFontOpenSansRegular()
    {
        return Typeface.createFromAsset(getAssets(),"fonts/OpenSans-Regular.ttf");
    }

    protected void checkForCrashes() {
        // Registers crash reporting with the ID from ReliveApplication.getHockeyAppID.
        CrashManager.register(this, ReliveApplication.getHockeyAppID());
    }

    protected void checkForUpdates()
    {
    }

    protected void showErrorDialog(String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        AlertDialog alert = builder.create();
        alert.show();
    }
}
