/*
 * Loads a photo asset's bitmap off the UI thread and shows it in an ImageView. doInBackground
 * first asks the database for a stored file name and decodes that file. If there is no name or the
 * decode gives nothing, it downloads the "s1Mpx" size path and decodes those bytes instead.
 * Whichever bitmap results is resized to the 800 by 800 limit and handed to AssetBL.cacheBitmap.
 * onPostExecute sets the bitmap only when one was produced, so on any failure the view keeps its
 * current image.
 */
package com.wellavel.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.wellavel.api.APIClient;
import com.wellavel.api.PhotoAsset01;
import com.wellavel.businessLogic.AssetBL;
import com.wellavel.data.ReliveDatabaseAdapter;
import com.wellavel.util.ImageUtility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * AssetLoadTask is an AsyncTask that attempts to load
 * an asset bitmap, scaled to a maximum bounding box.
 */
public class AssetLoadTask extends AsyncTask<Void, Void, Bitmap>
{
	private Context _context = null;
	private PhotoAsset01 _asset = null;
	private ImageView _imageView = null;
	/**
	 * Bounding box in pixels, used both when decoding and in the final resize.
	 */
	private int _widthMax = 800;
	private int _heightMax = 800;	
	
	public AssetLoadTask(Context context, PhotoAsset01 asset, ImageView imageView)
	{
		_context = context;
		_asset = asset;
		_imageView = imageView;
	}
	
	@Override
    protected Bitmap doInBackground(Void... args)
	{
		Bitmap bitmap = null;
		
		try
		{				
			ReliveDatabaseAdapter databaseAdapter = ReliveDatabaseAdapter.getReadInstance(_context);
			String filename = databaseAdapter.assetGetFilename(_asset.Id);
			
			// cache
			if (filename != null)
			{
				filename = filename.replace("file://", "");
				bitmap = ImageUtility.createBitmap(filename, null, _widthMax, _heightMax);
			}
			
			// load attempt
			if (bitmap == null)
			{
				// The stream is closed even if reading fails, and an IOException is only logged,
				// which leaves bitmap null.
				try (InputStream is = APIClient.getData(_context, _asset.SizePaths.get("s1Mpx")))
				{
					ByteArrayOutputStream buffer = new ByteArrayOutputStream();
					int nRead;
					byte[] data = new byte[4096];
					
					while ((nRead = is.read(data, 0, data.length)) != -1)
					{
					    buffer.write(data, 0, nRead);
					}
					
					buffer.flush();
					
					bitmap = ImageUtility.createBitmap(null, buffer.toByteArray(), _widthMax, _heightMax);					
				}
				catch (IOException ex)
				{
					Log.e(this.getClass().getName(), ex.toString());
				}				
			}
			
			// scale to pre-set max size
			if (bitmap != null)
			{
				bitmap = ImageUtility.resizeBitmap(bitmap, _widthMax, _heightMax);
			}

			// This runs even when bitmap is null, so cacheBitmap sees every outcome of this load,
			// failed ones included.
			AssetBL.cacheBitmap(_context, _asset.Id, false, bitmap);
		}
		catch (Exception ex)
		{
			// Any other exception is logged, and whatever bitmap was built before it is still
			// returned.
			Log.e(this.getClass().getName(), "error", ex);
		}
		
		return bitmap;
    }
	
    protected void onPostExecute(Bitmap bitmap)
    { 	
		if (bitmap != null)
		{
			_imageView.setImageBitmap(bitmap);
		}	    	
    }
}
