/*
 * Sends a like or an unlike for one asset to the server off the UI thread and reports the response
 * to the activity. Like calls voteAdd, and every other status, null included, calls voteRemove. An
 * exception leaves the response null. The activity is notified only if it implements
 * IVoteCallback.
 */
package com.wellavel.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.wellavel.api.APIClient;
import com.wellavel.api.ServiceResponse;
import com.wellavel.api.VoteStatus;

/**
 * VoteTask is an AsyncTask that updates the vote status for a
 * photo, on the platform.
 */
public class VoteTask extends AsyncTask<Void, Void, ServiceResponse>
{
	private Activity _activity = null;
	private String _assetID = null;
	private VoteStatus _voteStatus = null;
	
	/**
	 * Constructor
	 */
	public VoteTask(Activity activity, String assetID, VoteStatus status)
	{
		_activity = activity;
		_assetID = assetID;
		_voteStatus = status;
	}
	
	@Override
	protected ServiceResponse doInBackground(Void... args)
	{
		ServiceResponse serviceResponse = null;
		
		try
		{
			if (_voteStatus == VoteStatus.Like)
			{
				serviceResponse = APIClient.voteAdd(_activity, _assetID);
			}
			else
			{
				serviceResponse = APIClient.voteRemove(_activity, _assetID);
			}
		}
		catch (Exception ex)
		{
			Log.e(this.getClass().getName(), "VoteTask error", ex);
		}
		
		return serviceResponse;
	}

	@Override
	protected void onPostExecute(ServiceResponse serviceResponse)
	{
		if (_activity instanceof IVoteCallback)
		{
			((IVoteCallback)_activity).voted(serviceResponse);
		}
	}
	
	/**
	 * The response passed in is null whenever the request threw.
	 */
	public interface IVoteCallback
	{
		public void voted(ServiceResponse serviceResponse);
	}
}
