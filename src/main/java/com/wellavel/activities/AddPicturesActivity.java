/*
 * Lets the user choose local photos to add to an asset trust named in the intent extras, then
 * queues them for inclusion. onCreate wires the buttons and timeframe radio group and starts
 * ThumbsLoadTask, which reads the client's assets, limited to the trust's dates unless "any time"
 * is chosen, drops those already in the trust, and passes the list to the grid adapter and render.
 * The selection is ReliveApplication.ListAssetSelected, which the All, None and thumbnail taps
 * edit before refreshing the grid. Contribute runs InclusionEnqueueTask, which enqueues the
 * selection, clears it and ShareMode, and finishes the activity.
 */
package com.wellavel.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.wellavel.R;
import com.wellavel.ReliveApplication;
import com.wellavel.adapters.AssetGridAdapter;
import com.wellavel.api.PhotoAsset01;
import com.wellavel.businessLogic.AssetBL;
import com.wellavel.businessLogic.AssetTrustBL;
import com.wellavel.businessLogic.ValueObjects.AssetTrustDetail;
import com.wellavel.data.ReliveDatabaseAdapter;
import com.wellavel.widgets.HeaderView;

import java.util.ArrayList;

public class AddPicturesActivity extends ActivityBase
{
	/**
	 * False limits loading to the trust's date range; written by the radio listener and read by
	 * ThumbsLoadTask in the background.
	 */
	private boolean _anyTime = false;
	private String _assetTrustID = null;
	private GridView _gridThumbs = null;	
	private AssetGridAdapter _assetGridAdapter = null;
	/**
	 * The last loaded list; null before the first load finishes or after a failed load.
	 */
	private ArrayList<PhotoAsset01> _listAsset = null;
	
	private Button _btnAll = null;
	private Button _btnNone = null;
	private Button _btnContribute = null;
	
	private RadioGroup _radioGroupTimeframe = null;
	private RadioButton _radTimeframeEvent = null;
	private RadioButton _radTimeframeAny = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_pictures);
        
        ReliveApplication.ShareMode = true;
        
        // The extras must be present and carry the trust ID and name keys.
        Bundle bundle = getIntent().getExtras();        
        _assetTrustID = bundle.getString("bundlekey_assettrustid");
        
        HeaderView headerView = this.getHeaderView();
        headerView.setTitle(bundle.getString("bundlekey_assettrustname"));
        
        _btnAll = (Button)findViewById(R.id.btnAll);
        _btnNone = (Button)findViewById(R.id.btnNone);
        _btnContribute = (Button)findViewById(R.id.btnContribute);
        
        _radioGroupTimeframe = (RadioGroup) findViewById(R.id.radioGroupTimeframe);
        _radTimeframeEvent = (RadioButton) findViewById(R.id.radTimeframeEvent);
        _radTimeframeAny = (RadioButton) findViewById(R.id.radTimeframeAny);
        _radioGroupTimeframe.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// If neither button is checked, _anyTime keeps its old value but the reload still
				// runs.
				if (_radTimeframeEvent.isChecked())
				{
					_anyTime = false;				
				}
				else if (_radTimeframeAny.isChecked())
				{
					_anyTime = true;	
				}
				
				new ThumbsLoadTask(getApplicationContext(), true).execute();
			}
		});
        
        _btnAll.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View view)
			{
				// Replaces the selection with every loaded asset; before any load succeeds, the
				// selection ends up empty.
				ReliveApplication.ListAssetSelected.clear();
				if (_listAsset != null)
				{
					ReliveApplication.ListAssetSelected.addAll(_listAsset);
				}
				_assetGridAdapter.notifyDataSetChanged();
			}
		});
        
        _btnNone.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View view)
			{
				ReliveApplication.ListAssetSelected.clear();
				_assetGridAdapter.notifyDataSetChanged();
			}
		});
        
        _btnContribute.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View arg0)
			{
				showProgressDialog();
				InclusionEnqueueTask task = new InclusionEnqueueTask(getApplicationContext());
		        task.execute();		        
			}
		});
                
        View.OnClickListener clickListenerThumb = new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                // Thumbnail views carry the asset Id as their tag; every asset with a matching Id
                // has its selection toggled.
                for (int i = 0; i < _listAsset.size(); ++i)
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
        
        _assetGridAdapter = new AssetGridAdapter(this, clickListenerThumb);

        _gridThumbs = (GridView)findViewById(R.id.gridThumbs);
        _gridThumbs.setAdapter(_assetGridAdapter);
        
        ThumbsLoadTask thumbsLoadTask = new ThumbsLoadTask(this, true);        
        thumbsLoadTask.execute();        
    }
    
    /**
     * With recalculate, sizes the grid to the screen and scrolls near the bottom; in every case it
     * refreshes the adapter.
     */
    private void render(boolean recalculate)
    {  
    	
    	if (recalculate)
    	{
	    	float heightThumbs, heightGrid;
	    	DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
	    	
	    	//desired cell width 120dp = x px
	        float scale = displayMetrics.density;
	        // Example: density 2 and 1080 px wide gives 240 px wanted per cell, columns = 1080/240
	        // = 4.5 truncated to 4, and cellWidth = 1080/4 = 270.
	        float desiredCellWidth = 120 * scale;
	        //get the number of complete columns of available width. x px / 120dp = columns	        
	        int columns = (int) (displayMetrics.widthPixels / desiredCellWidth);
	        //get the cell width to be evenly distributed across the available width. y px / columns = cell px
	        float cellWidth = displayMetrics.widthPixels / columns;
	        
	        _gridThumbs.setNumColumns(columns);
	        _gridThumbs.setColumnWidth((int) cellWidth);
	        _assetGridAdapter.setCellWidth(cellWidth);
	        
	            // Integer division counts only full rows: 10 thumbs in 4 columns give 2 rows, so
	            // heightThumbs = 2 × 270 = 540.
	            int rows = _gridThumbs.getAdapter().getCount() / columns;
	            heightThumbs = rows * cellWidth;
	            heightGrid = _gridThumbs.getHeight();
	            // The first item of the row at the scroll offset that brings the last full row to
	            // the grid's bottom.
	            _gridThumbs.setSelection(ReliveApplication.firstItemOfRowAt(heightThumbs - heightGrid, cellWidth, columns));
    	}
        
    	_assetGridAdapter.notifyDataSetChanged();
    }
    
    public class ThumbsLoadTask extends AsyncTask<Void, Void, ArrayList<PhotoAsset01>>
    {
        private Context _context = null;
        private boolean _recalculate = false;
        
        public ThumbsLoadTask(Context context, boolean recalculate)
        {
            super();
            _context = context;
            _recalculate = recalculate;
        }
        
        protected ArrayList<PhotoAsset01> doInBackground(Void... parms)
        {    
        	ArrayList<PhotoAsset01> assets = null;
        	try
        	{
        		ReliveDatabaseAdapter databaseAdapter = ReliveDatabaseAdapter.getReadInstance(_context);
        		SharedPreferences settings = 
                        _context.getSharedPreferences("relivePreferences1", Context.MODE_PRIVATE);
        		                
        		// Hidden events are included according to the setting_showhiddenevents preference,
        		// default false.
        		AssetTrustDetail assetTrustDetail =  
	        			AssetTrustBL.getAssetTrustDetail(
	        					 _context, 
	        					 _assetTrustID, 
	        					 _context.getSharedPreferences("relivePreferences1", Context.MODE_PRIVATE).getBoolean("setting_showhiddenevents", false));
	        			
	            // Null date bounds mean no time limit; results are filtered by the stored
	            // client_agent_id (default "") and sorted ascending.
	            assets = databaseAdapter.getAssets(settings.getString("client_agent_id", ""), null, null, (_anyTime ? null : assetTrustDetail.DateBegin), (_anyTime ? null : assetTrustDetail.DateEnd), "asc");
	            
	            //get the list of assetIDs already included in the trust
	            ArrayList<String> listAssetIDIncluded = AssetBL.getTrustInclusionIDList(_context, _assetTrustID, assets);
	            
	            //exclude already included assets from the list
	            for (int i = 0; i < listAssetIDIncluded.size(); i++)
	        	{
	            	// For each included ID, only the first asset with that Id is removed; the
	            	// break keeps the loop from reading past a shifted index.
	            	for (int x = 0; x < assets.size(); x++)
	                {
	            		if (assets.get(x).Id.equals(listAssetIDIncluded.get(i)))
	                	{
	            			assets.remove(x);
	            			break;
	                	}
	                }
	        	}
        	}
	        catch (Exception ex)
	        {
	        	// Any failure gives a null list, which is still passed to the adapter and render.
	        	Log.d(this.getClass().getName(), "", ex);
	        	assets = null;
	        }
	        
            return assets;
        }
        
        /**
         * Runs on the UI thread; dismissProgressDialog is harmless when no dialog was shown.
         */
        protected void onPostExecute(ArrayList<PhotoAsset01> listAsset) 
        {
        	_listAsset = listAsset;
            
            _assetGridAdapter.setListAsset(listAsset);
            render(_recalculate);
            
            dismissProgressDialog();
        }
    }
    
    public class InclusionEnqueueTask extends AsyncTask<Void, Void, Void>
    {
        private Context _context = null;
            
        public InclusionEnqueueTask(Context context)
        {
            super();
            
            _context = context;
        }
        
        protected Void doInBackground(Void... parms)
        {            	
        	try
        	{    
        		// Receives both the full loaded list and the user's selection.
        		AssetTrustBL.enqueueInclusionAssets(_context, _assetTrustID, _listAsset, ReliveApplication.ListAssetSelected);
	        }
	        catch (Exception ex)
	        {
	        	// Errors are only logged; onPostExecute still clears the selection and closes the
	        	// screen.
	        	Log.e(this.getClass().getName(), "InclusionEnqueueTask error", ex);
	        }
	        
            return null;
        }
        
        protected void onPostExecute(Void result) 
        {
        	// Clearing here keeps the shared selection from carrying over into the next screen
        	// that uses it.
        	ReliveApplication.ListAssetSelected.clear();
        	ReliveApplication.ShareMode = false;
        	dismissProgressDialog();
        	finish();
        }
    }
}
