/*
 * Shows the current user's own pictures from one event in a grid, lets them select some and
 * removes them from it. On create it turns on ReliveApplication.ShareMode, reads the event id and
 * name from the intent and loads the event's assets from the local database on a background task,
 * keeping those whose OwnerId equals UserID. The selection lives in the shared
 * ReliveApplication.ListAssetSelected: thumbnail taps toggle entries, All and None replace it, and
 * the adapter is refreshed after each change. Remove asks for confirmation, then enqueues the
 * selection through AssetTrustBL on another task, after which the selection is cleared, ShareMode
 * reset and the screen closed.
 */
package com.wellavel.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.wellavel.businessLogic.AssetTrustBL;
import com.wellavel.data.ReliveDatabaseAdapter;
import com.wellavel.widgets.HeaderView;

import java.util.ArrayList;

public class RemovePicturesActivity extends ActivityBase {
	
	/**
	 * Stays null when the intent has no event id; the load and the removal then both pass null as
	 * the event id.
	 */
	private String _assetTrustID = null;
	
	private GridView _gridThumbs = null;
	private AssetGridAdapter _assetGridAdapter = null;
	private ArrayList<PhotoAsset01> _listAsset = null;
	
	private Button _btnAll = null;
	private Button _btnNone = null;
	private Button _btnRemove = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.remove_pictures);
		// Turned on here and turned off only after a removal completes in InclusionEnqueueTask.
		ReliveApplication.ShareMode = true;

		Bundle bundle = getIntent().getExtras();
		
		if (bundle.containsKey("bundlekey_assettrustid"))
		{
			_assetTrustID = bundle.getString("bundlekey_assettrustid");
		}
		
	    HeaderView headerView = getHeaderView();
		headerView.setTitle(bundle.getString("bundlekey_assettrustname"));
		
		_btnAll = (Button)findViewById(R.id.btnAll);
		_btnNone = (Button)findViewById(R.id.btnNone);
		_btnRemove = (Button)findViewById(R.id.btnRemove);
		
		_btnAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// All replaces the selection with every loaded asset, so nothing from an earlier
				// screen stays selected. Before a load completes, or after it failed, it just
				// empties the selection.
				ReliveApplication.ListAssetSelected.clear();
				if (_listAsset != null)
				{
					ReliveApplication.ListAssetSelected.addAll(_listAsset);
				}
				_assetGridAdapter.notifyDataSetChanged();
			}
		});
		
		_btnNone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				ReliveApplication.ListAssetSelected.clear();
				_assetGridAdapter.notifyDataSetChanged();
			}
		});
		
		_btnRemove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				showConfirmDialog();				
			}
		});
		
		View.OnClickListener clickListenerThumb = new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// Every loaded asset whose Id equals the tapped view's tag is toggled in the
				// shared selection.
				for (int i=0; i<_listAsset.size(); i++)
				{
					PhotoAsset01 asset = _listAsset.get(i);
					if (asset.Id.equals(v.getTag()))
					{
						ReliveApplication.ListAssetSelectedToggle(asset);			    	 			    	   
					}			    	   	
				}
				
				_assetGridAdapter.notifyDataSetChanged();
			}				
		};
		
		// Created empty before the load; ThumbsLoadTask fills it through setListAsset.
		_assetGridAdapter = new AssetGridAdapter(this,clickListenerThumb);
		_gridThumbs = (GridView)findViewById(R.id.gridThumbs);
		_gridThumbs.setAdapter(_assetGridAdapter);
		
		// recalculate is true so the grid's columns and scroll position are worked out after this
		// first load.
		ThumbsLoadTask thumbLoadTask = new ThumbsLoadTask(this,true);
		thumbLoadTask.execute();
	}

	private void showConfirmDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure you want to remove pictures?")
		       .setCancelable(false)
		       .setPositiveButton("Remove", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	    // The dialog is dismissed in InclusionEnqueueTask.onPostExecute.
		        	    showProgressDialog();
		        	    InclusionEnqueueTask inclusionEnqueueTask = new InclusionEnqueueTask(getApplicationContext());
		        	    inclusionEnqueueTask.execute();	        	    
		           }
		       })
		       .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}	
	
	public class InclusionEnqueueTask extends AsyncTask<Void,Void,Void> {
		
		private Context _context = null;
		
		public InclusionEnqueueTask(Context context){
			this._context = context;
		}
		
		protected Void doInBackground(Void... params) 
		{
			try 
			{
				// A failure is only logged; onPostExecute still clears the selection and closes
				// the screen, so nothing is shown to the user.
				AssetTrustBL.enqueueInclusionAssets(_context, _assetTrustID, null,ReliveApplication.ListAssetSelected);
			}
			catch(Exception ex)
			{
				Log.d(getClass().getName(),"InclusionEnqueueTask error",ex);
			}
			
			return null;
		}	
		
		@Override
		protected void onPostExecute(Void result) 
		{		
			// Clearing the shared selection and ShareMode keeps them from carrying over to later
			// screens.
			ReliveApplication.ListAssetSelected.clear();
			ReliveApplication.ShareMode = false;

			dismissProgressDialog();
			finish();
		}
	}	
	
	public class ThumbsLoadTask extends AsyncTask<Void, Void, ArrayList<PhotoAsset01>> {
		
		private Context _context = null;
		private boolean _recalculate = false;
		
		public ThumbsLoadTask(Context context, boolean recalculate){
			this._context = context;
			_recalculate = recalculate;
		}
		
		protected ArrayList<PhotoAsset01> doInBackground(Void... params) 
		{
			ArrayList<PhotoAsset01> list = null;
			
			try 
			{
				ReliveDatabaseAdapter dbAdapter = ReliveDatabaseAdapter.getReadInstance(this._context);				
				SharedPreferences prefs = this._context.getSharedPreferences("relivePreferences1", Context.MODE_PRIVATE);
				// Reads the event's assets using the client_agent_id stored in the
				// relivePreferences1 preferences, passing "asc" for the order.
				ArrayList<PhotoAsset01> listAsset = dbAdapter.getAssets(prefs.getString("client_agent_id", ""), null, _assetTrustID, null,null,"asc");
				
				// Keep only the assets that are ours
				list = new ArrayList<PhotoAsset01>(); 
				for (int i=0; i<listAsset.size(); i++)
				{
					PhotoAsset01 asset = listAsset.get(i);
					// Assets with a null OwnerId are dropped along with those of other users.
					if (asset.OwnerId != null && asset.OwnerId.equals(ReliveApplication.UserID))
					{
						list.add(asset);
					}
				}
			} 
			catch (Exception ex) 
			{
				Log.d(getClass().getName(),"",ex);
				// On error the list is null; the grid gets null too and the All button then only
				// empties the selection.
				list = null;
			}
			
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<PhotoAsset01> listAsset) 
		{		
			_listAsset = listAsset;
			_assetGridAdapter.setListAsset(_listAsset);
			
			RemovePicturesActivity.this.render(_recalculate);
			
			// No dialog is shown before this task, so this dismiss does nothing unless one is
			// still open.
			dismissProgressDialog();
		}
	}
		
	private void render(boolean recalculate)
	{
		if (recalculate)
		{
			DisplayMetrics metrics = this.getResources().getDisplayMetrics();
			float dp = metrics.density;
	        
			float columnWidthDP = 120;
			
			float columnWidthPX = columnWidthDP * dp;
			// Columns are about 120 dp wide. E.g. 720 px wide at density 2: 120 dp is 240 px, 720
			// / 240 gives 3 columns, and cellWidth is 720 / 3 = 240 px.
			int numColumns = (int)((float)metrics.widthPixels / columnWidthPX);
			float cellWidth = metrics.widthPixels / numColumns;
	                
			_gridThumbs.setNumColumns(numColumns);
			_gridThumbs.setColumnWidth((int)cellWidth);
	        
			_assetGridAdapter.setCellWidth(cellWidth);
	        
			// Scroll to bottom
			int count = _gridThumbs.getAdapter().getCount();
			// Integer division drops a partial last row: 10 thumbs in 3 columns give 3 rows, so
			// gridHeight is 3 × 240 = 720 px.
			int rows = count / numColumns;
			float gridHeight = (float)rows * cellWidth;
			float gridHeightLimit = _gridThumbs.getHeight();
			// The first item of the row at the scroll offset that brings the last full row to the
			// grid's bottom.
			_gridThumbs.setSelection(ReliveApplication.firstItemOfRowAt(gridHeight - gridHeightLimit, cellWidth, numColumns));
		}
		
		// Runs whether or not the layout was recalculated, so the grid redraws with the current
		// list and selection.
		_assetGridAdapter.notifyDataSetChanged();
	}	
	
}
