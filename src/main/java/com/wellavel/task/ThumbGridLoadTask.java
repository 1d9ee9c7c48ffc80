/*
 * Loads the assets for a thumbnail grid in the background, then binds them and scrolls the grid on
 * the UI thread. Without a story id, it queries the database by client, album, trust id and date
 * range in ascending order. With a story id, it takes the story parts' assets in part order.
 * onPostExecute gives the list to the adapter, sets that adapter on the grid, and selects an item
 * near the end. It then dismisses the progress dialog if one was given.
 */
package com.wellavel.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.GridView;

import com.wellavel.ReliveApplication;
import com.wellavel.adapters.AssetGridAdapter;
import com.wellavel.api.PhotoAsset01;
import com.wellavel.api.Story;
import com.wellavel.data.ReliveDatabaseAdapter;

import java.util.ArrayList;
import java.util.Date;

/**
 * ThumbGridLoadTask is an AsyncTask that loads the assets for a thumbnail grid.
 */
public class ThumbGridLoadTask extends AsyncTask<Void, Void, ArrayList<PhotoAsset01>>
{
	private Activity _activity = null;
	private AssetGridAdapter _assetGridAdapter = null;
	private GridView _gridView = null;	
	private String _clientID = null;
	private String _storyID = null;	
	private String _assetTrustID = null;
	private String _albumName = null;
	private Date _dateBegin = null;
	private Date _dateEnd = null;
	/**
	 * Treated as the pixel height of one grid row when estimating total content height.
	 */
	private float _cellWidth = 0;
	/**
	 * This must be non-zero because it divides the item count in onPostExecute.
	 */
	private int _columnCount = 0;
	private ProgressDialog _progressDialog;

	/**
	 * Constructor.
	 */
	public ThumbGridLoadTask(Activity activity, AssetGridAdapter assetGridAdapter, GridView gridView,
			String clientID, String storyID, String albumName, String assetTrustID, Date dateBegin, Date dateEnd,
			float cellWidth, int columnCount, ProgressDialog progressDialog)
	{
		_activity = activity;
		_assetGridAdapter = assetGridAdapter;
		_gridView = gridView;
		_clientID = clientID;
		_storyID = storyID;
		_albumName = albumName;
		_assetTrustID = assetTrustID;
		_dateBegin = dateBegin;
		_dateEnd = dateEnd;
		_cellWidth = cellWidth;
		_columnCount = columnCount;
		_progressDialog = progressDialog;
	}	

	@Override
	protected ArrayList<PhotoAsset01> doInBackground(Void... arg0)
	{
		ArrayList<PhotoAsset01> listAsset = null;
		
		try
		{
			ReliveDatabaseAdapter databaseAdapter = ReliveDatabaseAdapter.getReadInstance(_activity);
			
			if (_storyID == null)
			{
				listAsset = databaseAdapter.getAssets(_clientID, _albumName, _assetTrustID, _dateBegin, _dateEnd, "asc");
			}
			else
			{
				listAsset = new ArrayList<PhotoAsset01>();
				
				Story story = databaseAdapter.storyGet(_storyID);

				for (int storyPartIndex = 0; storyPartIndex < story.Parts.size(); storyPartIndex++)
				{	
					// Each part's asset is cast to PhotoAsset01, so an asset of another type
					// throws and the whole load returns null.
					listAsset.add((PhotoAsset01)story.Parts.get(storyPartIndex).Asset);							
				}					
			}
		}
		catch (Exception ex)
		{
			// Any failure is logged at debug level, and null is then handed to the adapter.
			Log.d(this.getClass().getName(), "", ex);
			return null;
		}
		
		return listAsset;
	}

	@Override
	protected void onPostExecute(ArrayList<PhotoAsset01> listAsset)
	{
		_assetGridAdapter.setListAsset(listAsset);
		_gridView.setAdapter(_assetGridAdapter);
		
		// auto-scroll toward the bottom of the list: to the first item of the row at that offset
		int rowCount = _gridView.getAdapter().getCount() / _columnCount;		
		float heightThumbs = ((float)rowCount * _cellWidth);		
		float heightGrid = _gridView.getHeight();		
		// The offset is content height minus visible height. For example, 3 rows of 200 px in a
		// 500 px grid give 100, which is passed with the cell size and column count to
		// firstItemOfRowAt.
		_gridView.setSelection(ReliveApplication.firstItemOfRowAt((int)heightThumbs - (int)heightGrid, (int)_cellWidth, _columnCount));
		
		try
		{
			if (_progressDialog != null)
			{
				// Any exception from dismissing is ignored, so it cannot escape onPostExecute.
				_progressDialog.dismiss();
			}	
		}
		catch (Exception ex) {}
	}
}
