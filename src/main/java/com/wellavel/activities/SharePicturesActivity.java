/*
 * Shows a grid of photo thumbnails for one asset trust, whose id and name come from the launching
 * intent, and lets the user pick photos before opening ShareEmailActivity. onCreate wires the All,
 * None and Share buttons and a thumbnail click listener, then starts ThumbsLoadTask. That task's
 * onPostExecute stores the list in _listAsset, hands it to the adapter and calls render to size
 * the columns. Picks are kept in the app-wide ReliveApplication.ListAssetSelected rather than in
 * this activity, so every change to them ends with notifyDataSetChanged to redraw the grid. A
 * RESULTCODE_FINISH from the share screen is passed back and closes this screen.
 */
package com.wellavel.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.wellavel.R;
import com.wellavel.ReliveApplication;
import com.wellavel.adapters.AssetGridAdapter;
import com.wellavel.api.PhotoAsset01;
import com.wellavel.data.ReliveDatabaseAdapter;
import com.wellavel.widgets.HeaderView;

import java.util.ArrayList;

public class SharePicturesActivity extends ActivityBase {

	/**
	 * Read from the launching intent in onCreate; the background query filters assets by it.
	 */
	private String _assetTrustID = null;
	private String _assetTrustName = null;
	private GridView _gridThumbs = null;
	private AssetGridAdapter _assetGridAdapter = null;
	/**
	 * Null until ThumbsLoadTask finishes, and still null afterwards if the database read threw.
	 */
	private ArrayList<PhotoAsset01> _listAsset = null;
	private Button _btnAll = null;
	private Button _btnNone = null;
	private Button _btnShare = null;

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.share_pictures);

		//
		// Set the Share Mode
		//
		ReliveApplication.ShareMode=true;

		//
		// Read bundle data
		//
		final Bundle bundle = this.getIntent().getExtras();
		// The name serves twice: as the header title and as the story name handed to the share
		// screen.
		_assetTrustID = bundle.getString("bundlekey_assettrustid");
		_assetTrustName = bundle.getString("bundlekey_assettrustname");
		final HeaderView headerView = this.getHeaderView();
		headerView.setTitle(_assetTrustName);

		
		_btnAll = (Button) SharePicturesActivity.this.findViewById(R.id.btnAll);
		_btnNone = (Button) SharePicturesActivity.this.findViewById(R.id.btnNone);
		_btnShare = (Button) SharePicturesActivity.this.findViewById(R.id.btnShare);
		_btnAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clearing first makes the selection exactly the loaded list, with no duplicates
				// from earlier picks.
				// Before a load completes, or after it failed, it just empties the selection.
				ReliveApplication.ListAssetSelected.clear();
				if (SharePicturesActivity.this._listAsset != null)
				{
					ReliveApplication.ListAssetSelected.addAll(SharePicturesActivity.this._listAsset);
				}
				_assetGridAdapter.notifyDataSetChanged();
			}
		});
		
		_btnNone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ReliveApplication.ListAssetSelected.clear();
				_assetGridAdapter.notifyDataSetChanged();
			}
		});
		_btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				// The bundle carries only the story name; the picked photos stay in
				// ReliveApplication.ListAssetSelected.
				Bundle bundle = new Bundle();
				bundle.putString("bundlekey_storyName", _assetTrustName);
		     	
				Intent intent=new Intent(SharePicturesActivity.this.getApplicationContext(),ShareEmailActivity.class);
				intent.putExtras(bundle);
				// Started for a result so that onActivityResult sees the share screen's result
				// code; the request code 0 is never checked.
				SharePicturesActivity.this.startActivityForResult(intent,0);				
			}
		});	


		//
		// Thumbnails
		//
		View.OnClickListener onClickListenerThumb = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Scans the whole list instead of stopping at the first hit, toggling every asset
				// whose Id equals the tapped view's tag.
				for(int i=0; i < _listAsset.size(); i++)
				{
					PhotoAsset01 asset = _listAsset.get(i);
					if(asset.Id.equals(v.getTag()))
					{
						ReliveApplication.ListAssetSelectedToggle(asset);
					}
				}

				_assetGridAdapter.notifyDataSetChanged();
			}
		};

		// The adapter gets the listener so thumbnail taps reach the handler above; it has no data
		// until ThumbsLoadTask calls setListAsset.
		_assetGridAdapter = new AssetGridAdapter(this, onClickListenerThumb);

		_gridThumbs = (GridView) SharePicturesActivity.this.findViewById(R.id.gridThumbs);
        _gridThumbs.setAdapter(_assetGridAdapter);

		new ThumbsLoadTask(this,true).execute();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){

		// Only RESULTCODE_FINISH is acted on: it is handed to this screen's caller and this screen
		// closes.
		if(resultCode==ReliveApplication.RESULTCODE_FINISH){
			
        	setResult(ReliveApplication.RESULTCODE_FINISH);
        	finish();
		}			

	}
	
	/**
	 * Fits as many columns of about 120 dp as the screen width allows, then scrolls near the end.
	 * Example: widthPixels 1080 at density 2.0 gives a desired cell of 240 px, 4 columns (1080/240
	 * = 4.5, truncated) and a cellWidth of 270.
	 */
	private void render(boolean recalculate)
	{
		if(recalculate)
		{
			DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
			float density = displayMetrics.density;
			int width = displayMetrics.widthPixels;

			float desiredCellWidth = 120 * density;

			int columnCount = (int) (width / desiredCellWidth);
			// Both operands are int, so the division drops any remainder before the float
			// conversion; for example, 1081/4 gives 270, not 270.25.
			float cellWidth = width / columnCount;

			_gridThumbs.setNumColumns(columnCount);
	        _gridThumbs.setColumnWidth((int) cellWidth);
			_assetGridAdapter.setCellWidth(cellWidth);
			
			//
			// Keep last row in view
			//
			int rows = _gridThumbs.getAdapter().getCount() / columnCount;
			float heightThumbs = rows * cellWidth;
			// In pixels, like cellWidth, so the difference passed below is a scroll distance in
			// pixels.
			float heightGrid = _gridThumbs.getHeight();
			// The first item of the row at the scroll offset that brings the last full row to the
			// grid's bottom.
			_gridThumbs.setSelection(ReliveApplication.firstItemOfRowAt(heightThumbs - heightGrid, cellWidth, columnCount));
		}

		// Runs whether or not recalculate was set, so the grid redraws with the newly set list.
		_assetGridAdapter.notifyDataSetChanged();
	}

/**
 * Inner, non-static task, so it can read _assetTrustID and write _listAsset of the enclosing
 * activity. The query runs off the UI thread and the result is applied on it.
 */
public class ThumbsLoadTask extends AsyncTask<Void, Void, ArrayList<PhotoAsset01>> {

	private Context _context = null;
	private boolean _recalculate = false;

	public ThumbsLoadTask(Context context, boolean recalculate)
	{
		_context = context;
		_recalculate = recalculate;
	}

	@Override
	protected ArrayList<PhotoAsset01> doInBackground(Void... params) {

		ArrayList<PhotoAsset01> listAsset = null;

		try {
			// Any exception from the database or the preferences is logged at debug level and
			// leaves listAsset null.
			ReliveDatabaseAdapter databaseAdapter = ReliveDatabaseAdapter.getReadInstance(_context);
			// An empty client agent id is passed on when none is stored.
			SharedPreferences preferences = _context.getSharedPreferences("relivePreferences1", Context.MODE_PRIVATE);
			String clientAgentID = preferences.getString("client_agent_id", "");
			listAsset = databaseAdapter.getAssets(clientAgentID, null, _assetTrustID, null, null, "asc");
		}
		catch (Exception ex)
		{
			Log.d(this.getClass().getName(), "", ex);
		}

		return listAsset;
	}

	@Override
	protected void onPostExecute(ArrayList<PhotoAsset01> listAsset) {

		// Runs on the UI thread, so it may touch the adapter and views; a failed load stores null
		// here and passes null to the adapter.
		_listAsset = listAsset;
		
		_assetGridAdapter.setListAsset(_listAsset);

		render(_recalculate);

		dismissProgressDialog();

	}

	}

}
