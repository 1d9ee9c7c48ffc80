/*
 * Startup screen that does app-wide setup and then routes to the first real screen. onCreate
 * starts event bucketing on a separate thread and registers with GCM when no registration id is
 * stored. It also reads an event code from a deep-link URI, records the first launch date, starts
 * SynchronizerService, sets the CRUD-check and import reset events, and launches
 * FacebookSessionValidateTask. In the background, that task loads the saved user id, asks the API
 * for asset trusts near the last GPS fix, and waits one second. Back on the UI thread it opens
 * HomeActivity for a stored user, WelcomeNearbyActivity when a nearby trust was found, or
 * WelcomeActivity otherwise, then closes the splash.
 */
package com.wellavel.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.wellavel.R;
import com.wellavel.ReliveApplication;
import com.wellavel.SynchronizerService;
import com.wellavel.api.APIClient;
import com.wellavel.api.AssetTrustResponse;
import com.wellavel.businessLogic.BucketBL;
import com.wellavel.util.ThreadUtility;

import java.util.Date;

public class SplashActivity extends ActivityBase {
	/**
	 * Written on the task's background thread and read in its onPostExecute; stays null when there
	 * is no GPS fix or the API call throws.
	 */
	private AssetTrustResponse _assetTrustResponse = null;

	@Override
	public void onCreate(Bundle bundle) {
		
		super.onCreate(bundle);

		this.setContentView(R.layout.splash);

        this.setPhonePortraitOnly();		
		//
		// Create all the buckets
		//
		Thread thread = new Thread(new Runnable() { 

			@Override
			public void run() {
				//
				// Bucket by event 
				//
				BucketBL.bucketByEvent(SplashActivity.this.getApplicationContext());
			} 

		});
		thread.start();		

		//
		// Register GCM
		//
		try {
	
	        // Make sure the device has the proper dependencies.
	        GCMRegistrar.checkDevice(this);
			GCMRegistrar.checkManifest(this);
	        
			final String regId = GCMRegistrar.getRegistrationId(this);
	        
	        // An empty id means no stored registration, so registration is requested with the
	        // app's sender id; the new id arrives later through the GCM library, not here.
	        if (regId.equals("")) {
	          // Automatically registers application on startup.
	          GCMRegistrar.register(this, ReliveApplication.getGCMSenderID());
	        } else {
	          // Device is already registered on GCM.
	        	Log.v(this.getClass().getName(), "Already registered");
	        }
	
		}
		catch(Exception ex)
		{
			// Any failure, including from the device and manifest checks, is only logged so that
			// startup continues.
			Log.e(this.getClass().getName(), "GCM error", ex);
		}

		//
		// Deep linking
		//
		final Uri data = getIntent().getData();
		if(data != null)
		{
			// For a URI whose host is event, the second path segment becomes EventCode: a path
			// /x/ABC gives ABC, while a single segment leaves EventCode unchanged.
			if(data.getHost().toLowerCase().equals("event"))
			{
				if(data.getPathSegments() != null && data.getPathSegments().size()> 1)
				{
					ReliveApplication.EventCode = data.getPathSegments().get(1);
				}
			}
		}


		
		SharedPreferences prefs = this.getApplicationContext().getSharedPreferences("relivePreferences1", Context.MODE_PRIVATE);
		String userID = prefs.getString("user_id", "");

		Log.d(this.getClass().getName(),userID);

		//
		// Record the launch date if it hasn't been recorded yet
		//
		Long launchDate = prefs.getLong("launch_date", 0);
		// 0 is the default for a missing key, so only the first launch stores the current time in
		// milliseconds.
		if(launchDate == 0)
			prefs.edit().putLong("launch_date", new Date().getTime()).commit();
		
    	// Written on every launch, unlike launch_date.
    	prefs.edit().putBoolean("upload_images_new", true).commit();

		
		//
		// Start the service
		// OnCreate() is called only if the Service was not already created
		// 
		Intent intentSyncService = new Intent(this, SynchronizerService.class);
		startService(intentSyncService);
		
		//
		// Reset the CRUD check event
		//
		ReliveApplication.ResetEventCrudCheck.set();
		
		//
		// Reset the import event
		//
		ReliveApplication.ResetEventImport.set();
		

		FacebookSessionValidateTask task = new FacebookSessionValidateTask(this);
		task.execute();
	}
	
    @Override
    public void onResume() {
        super.onResume();

        //
        // Renew the facebook access token if need be
        //
    	ReliveApplication.Facebook.extendAccessTokenIfNeeded(this, null);
    }

	
	
	private Intent getNextWelcomeIntent()
	{
		return null;
	}
	
	private class FacebookSessionValidateTask extends AsyncTask<Void, Void, Boolean>
	{
		private Context _context = null;

		public FacebookSessionValidateTask(Context context)
		{
			_context = context;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			
	    	SharedPreferences prefs = SplashActivity.this.getSharedPreferences("relivePreferences1", Context.MODE_PRIVATE);
	    	// The default here is null rather than empty; onPostExecute treats null and empty
	    	// alike as no user.
	    	ReliveApplication.UserID = prefs.getString("user_id", null);
						
			//
			// Get the nearby locations
			//
			try {

				LocationManager locationManager = (LocationManager) SplashActivity.this.getSystemService(Context.LOCATION_SERVICE);
				// Only the cached GPS fix is used and no new location is requested, so without one
				// the nearby lookup is skipped.
				Location locationCurrent = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if(locationCurrent != null){
					_assetTrustResponse = APIClient.assetTrustGetNearby(_context, locationCurrent.getLatitude(), locationCurrent.getLongitude());
				}
			} catch (Exception ex) {
				Log.e(this.getClass().getName(), "assetTrustGetNearby error", ex);
			}

			
			// Keeps the splash up at least one second, even when the lookups return quickly.
			ThreadUtility.sleep(1000);

			return false;
		}

		@Override
		protected void onPostExecute(Boolean isValid) {

			Intent intent = null;
			// A stored non-empty user id wins over any nearby result.
			if(ReliveApplication.UserID != null && ReliveApplication.UserID.length() != 0)
			{
				//
				// Go to the home screen
				//
				ReliveApplication.SkipLocalImport = false;

				intent = new Intent(SplashActivity.this.getApplicationContext(),HomeActivity.class);
			}
			else
			{
				if(_assetTrustResponse != null && _assetTrustResponse.Values != null && _assetTrustResponse.Values.size() > 0){
					//
					// Go to the nearby locations screen 
					//
					ReliveApplication.AssetTrustCurrent = _assetTrustResponse.Values.get(0);

					intent = new Intent(SplashActivity.this.getApplicationContext(),WelcomeNearbyActivity.class);
				}
				else{
					//
					// We need a user
					//
					intent = new Intent(SplashActivity.this.getApplicationContext(),WelcomeActivity.class);
				}
			}
			
			SplashActivity.this.startActivity(intent);
			// Finishing takes the splash off the back stack, so Back from the next screen does not
			// return here.
			SplashActivity.this.finish();
		}
	}
}
