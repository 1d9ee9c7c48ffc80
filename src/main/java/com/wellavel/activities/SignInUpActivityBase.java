/*
 * Holds the sign-in logic shared by SignInActivity and SignUpActivity. It reads the
 * skip-local-import flag, runs the Facebook authorize flow, and starts IdentityLoadTask with the
 * resulting token. The task's result is handled in identityLoaded. A null response or a
 * non-Success status shows an error and removes the stored access tokens. Success clears
 * ReliveApplication.SkipLocalImport when the flag is false, sets the import and synchronization
 * reset events, and leaves closing to the subclass's loginCompleted, with a plain finish if that
 * returns false. Activity results other than RESULTCODE_FINISH go to the Facebook SDK, which needs
 * authorize to have been started from this activity.
 */
package com.wellavel.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.wellavel.ReliveApplication;
import com.wellavel.api.AuthenticateResponse;
import com.wellavel.api.AuthenticationStatus;
import com.wellavel.task.IdentityLoadTask;

abstract public class SignInUpActivityBase extends ActivityBase implements IdentityLoadTask.IIdentityLoadCallback  {

	//
	// private members
	//
	private String _token = null;
	
	/**
	 * Stays true when the launching intent has no extras; otherwise it takes the extra's value,
	 * defaulting to false when the key is absent.
	 */
	protected boolean _skipLocalImport = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			_skipLocalImport = this.getIntent().getExtras().getBoolean("bundlekey_skipLocalImport", false);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){

		// RESULTCODE_FINISH from a child is passed up. Any other result belongs to the Facebook authorize
		// activity and must reach the SDK.
		if(resultCode==ReliveApplication.RESULTCODE_FINISH){
			
        	setResult(ReliveApplication.RESULTCODE_FINISH);
        	finish();
		}
		else {
		//
		// forward to facebook
		//
		ReliveApplication.Facebook.authorizeCallback(requestCode, resultCode, data);
		}

	}

	protected void facebookAuthorize()
	{
		ReliveApplication.Facebook.authorize(this, new String[] {"offline_access","email","user_photos","publish_stream"}, new Facebook.DialogListener() {
			@Override
			public void onComplete(Bundle values) {
				//
				// Kick off the identity load
				//
				SignInUpActivityBase.this.showProgressDialog();

				// Token and expiry are committed separately to relivePreferences1; _token is then
				// set so that loadIdentity sends it.
				SharedPreferences prefs = SignInUpActivityBase.this.getSharedPreferences("relivePreferences1", Context.MODE_PRIVATE);
	        	prefs.edit().putString("facebook_access_token", ReliveApplication.Facebook.getAccessToken()).commit();
	        	prefs.edit().putLong("facebook_access_expires", ReliveApplication.Facebook.getAccessExpires()).commit();

				_token = ReliveApplication.Facebook.getAccessToken();

				SignInUpActivityBase.this.loadIdentity();
			}
			@Override
			public void onFacebookError(FacebookError error) {
				// Only logged: no dialog is shown, and the progress dialog has not been opened yet
				// on this path.
				Log.e(getClass().getName(), "fb.onFacebookError " + error.toString());
			}
			@Override
			public void onError(DialogError e) {
				Log.e(getClass().getName(), "fb.onFacebookError " + e.toString());
				SignInUpActivityBase.this.showErrorDialog("Unable to log in... do you have a WIFI or 3G connection?");
			}
			@Override
			public void onCancel() {
				Log.d(getClass().getName(), "fb.onCancel");
				
			}
		});
	}

	/**
	 * Private, so SignInActivity's own private loadIdentity with email and password does not
	 * replace it; this one always sends the Facebook token.
	 */
	private void loadIdentity()
	{
		IdentityLoadTask identityLoadTask = new IdentityLoadTask(this,_token);
		identityLoadTask.execute();
	}

	@Override
	public void identityLoaded(AuthenticateResponse authenticateResponse) {


		this.dismissProgressDialog();

		// A null response is reported as a connection problem; a status other than Success is
		// reported as wrong credentials.
		if(authenticateResponse == null)
		{
			this.showErrorDialog("Unable to log in... do you have a WIFI or 3G connection?");
			clearToken();
		}
		else if(!authenticateResponse.AuthenticationStatus.equals(AuthenticationStatus.Success))
		{
			this.showErrorDialog("Incorrect email address and/or password.");
			clearToken();
		}
		else{
			
			
			// Only a false flag changes the global, clearing SkipLocalImport; a true flag leaves
			// the global as it was.
			if(!_skipLocalImport){
				//
				// Reset the skip local import
				//
				ReliveApplication.SkipLocalImport=false;
			}

			//
			// Reset all the events
			//
			ReliveApplication.ResetEventImport.set();
			ReliveApplication.ResetEventSynchronization.set();
			
			// The reset events are set before this call, so they take effect even though the
			// subclass closes the screen here.
			if(!loginCompleted()){
				//
				// Default behavior
				//
				finish();
			}
		}
	}
	
	/**
	 * Removes the app's own token as well as Facebook's, so a failed login leaves neither stored.
	 */
	private void clearToken()
	{
		SharedPreferences prefs = this.getSharedPreferences("relivePreferences1", Context.MODE_PRIVATE);
        prefs.edit().remove("relive_access_token").commit();
        prefs.edit().remove("facebook_access_token").commit();

		_token = null;
	}

	abstract protected boolean loginCompleted();

}
