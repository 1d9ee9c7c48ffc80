/*
 * Fetches an asset's comment list in the background and hands it to a callback on the UI thread.
 * The server is queried only when AssetBL.isOnPlatform reports true for the asset id. Otherwise,
 * or after any exception, the callback receives null. The two-argument constructor uses the
 * context itself as the callback when it implements ICommentLoadCallback; if it does not, the
 * result is simply discarded.
 */
package com.wellavel.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.wellavel.api.APIClient;
import com.wellavel.api.CommentListResponse;
import com.wellavel.businessLogic.AssetBL;

/**
 * CommentLoadTask is an AsyncTask that attempts to load
 * comments from the server.
 */
public class CommentLoadTask extends AsyncTask<Void, Void, CommentListResponse>
{
	private Context _context = null;
	private ICommentLoadCallback _commentLoadCallback = null;
	private String _assetID = null;
	
	/**
	 * Constructor.
	 */
	public CommentLoadTask(Context context, ICommentLoadCallback commentLoadCallback, String assetID)
	{
		_context = context;
		_commentLoadCallback = commentLoadCallback;
		_assetID = assetID;
		
		Log.d(this.getClass().getName(), "CommentLoadTask begin " + _assetID);
	}
	
	public CommentLoadTask(Context context, String assetID)
	{
		_context = context;
		_assetID = assetID;
		
		// A context that does not implement the interface leaves the callback null, so
		// onPostExecute only logs.
		if (_context instanceof ICommentLoadCallback)
		{
			_commentLoadCallback = (ICommentLoadCallback)_context; 
		}
		
		Log.d(this.getClass().getName(), "CommentLoadTask begin " + _assetID);
	}	
	
	@Override
    protected CommentListResponse doInBackground(Void... args)
	{
		CommentListResponse response = null;
		
		try
		{
			if (AssetBL.isOnPlatform(_context, _assetID))
			{
				response = APIClient.assetGetComments(_context, _assetID);
			}
		}
		catch (Exception ex)
		{
			Log.e(this.getClass().getName(), "CommentLoadTask error " + _assetID, ex);
		}
		
		return response;
    }
	
    protected void onPostExecute(CommentListResponse response)
    {
		Log.d(this.getClass().getName(), "CommentLoadTask end " + _assetID);
		
		// Without a callback the response is dropped after the end log line.
		if (_commentLoadCallback != null)
		{
			_commentLoadCallback.commentsLoaded(response);
		}
    }	

	/**
	 * The response passed in may be null, both for assets not on the platform and for failed
	 * requests.
	 */
	public interface ICommentLoadCallback
	{
		public void commentsLoaded(CommentListResponse response);
	}
}
