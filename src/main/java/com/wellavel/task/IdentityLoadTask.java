/*
 * Signs a user in off the UI thread, using a social token when one was supplied and email plus
 * password otherwise. A social token reported as NotFound triggers account creation, and if
 * creation succeeds, a second authentication attempt. On Success the owner id is stored in
 * ReliveApplication.UserID and in the "relivePreferences1" preferences, clients are refreshed, and
 * ResetEventCrudCheck is set. The response, or null after any exception, goes to the activity only
 * if it implements IIdentityLoadCallback.
 */
package com.wellavel.task;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.wellavel.ReliveApplication;
import com.wellavel.api.APIClient;
import com.wellavel.api.AuthenticateResponse;
import com.wellavel.api.AuthenticationStatus;
import com.wellavel.api.CreateUserResponse;
import com.wellavel.api.UserCreateResult;
import com.wellavel.businessLogic.ClientBL;

/**
 * IdentityLoadTask is an AsyncTask that authenticates the user, either by
 * social token or by email address and password. 
 * It handles authentication plus content refresh.
 */
public class IdentityLoadTask extends AsyncTask<Void, Void, AuthenticateResponse>
{
	private Activity _activity = null;
	private String _emailAddress = null;
	private String _password = null;
	/**
	 * A non-null token selects the social path in doInBackground; the email and password fields
	 * then stay null.
	 */
	private String _token = null;
	private boolean _clientSocialAgentExists = false;
	private int _photoCountFacebook = 0;
	
	/**
	 * Constructor for Relive authentication.
	 */
	public IdentityLoadTask(Activity activity, String emailAddress, String password)
	{
		_activity = activity;
		_emailAddress = emailAddress;
		_password = password;
	}
	
	/**
	 * Constructor for social authentication.
	 * @param token Social token
	 */
	public IdentityLoadTask(Activity activity, String token)
	{
		_activity = activity;
		_token = token;
	}	
	
	@Override
    protected AuthenticateResponse doInBackground(Void... args)
	{
		AuthenticateResponse authenticateResponse = null;
		
		try
		{			
			if (_token != null)
			{
				authenticateResponse = APIClient.authenticateSocial(_activity, _token);
				
				if (authenticateResponse.AuthenticationStatus.equals(AuthenticationStatus.NotFound))
				{
					CreateUserResponse response = APIClient.authenticateCreateSocial(_activity, _token);

					// If creation does not succeed, authenticateResponse keeps its NotFound
					// status, so none of the success steps below run.
					if (response.CreateResult.equals(UserCreateResult.Success))
					{
						authenticateResponse = APIClient.authenticateSocial(_activity, _token);
					}
				}								
			}
			else
			{
				authenticateResponse = APIClient.authenticateRelive(_activity, _emailAddress, _password);
			}
			
			if (authenticateResponse.AuthenticationStatus.equals(AuthenticationStatus.Success))
			{
				Log.i(this.getClass().getName(), "set ReliveApplication.UserID " + authenticateResponse.OwnerId);

				ReliveApplication.UserID = authenticateResponse.OwnerId;
				SharedPreferences settings = _activity.getSharedPreferences("relivePreferences1", Context.MODE_PRIVATE);
		    	// commit writes synchronously, which is acceptable here because doInBackground
		    	// runs off the UI thread.
		    	settings.edit().putString("user_id", authenticateResponse.OwnerId).commit();
		 
		    	// set access token only if Relive authentication for subsequent identification
		    	if (_token == null)
		    	{
		    		settings.edit().putString("relive_access_token", authenticateResponse.PlatformToken.Token).commit();		    	
		    	}
		    			    	
		    	ClientBL.refreshClients(_activity);
		    	// The flag is set after refreshClients returns, so it is raised only once the
		    	// refresh call has finished.
		    	ReliveApplication.ResetEventCrudCheck.set();
			}
		}
		catch (Exception ex)
		{
			// Returning null here means the callback never gets a partial response, even if UserID
			// was already assigned.
			Log.e(this.getClass().getName(), "Login exception", ex);
			return null;
		}
		
		return authenticateResponse;
    }
	
    protected void onPostExecute(AuthenticateResponse authenticateResponse)
    {
    	// Activities that do not implement the interface get no notification at all.
    	if (_activity instanceof IIdentityLoadCallback)
    	{
    		((IIdentityLoadCallback)_activity).identityLoaded(authenticateResponse);
    	}    	
    }
    
    public interface IIdentityLoadCallback
    {
    	public void identityLoaded(AuthenticateResponse response);
    }
}
