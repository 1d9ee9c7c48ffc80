/*
 * Loads an asset thumbnail off the UI thread and shows it center-cropped in an ImageView. It first
 * asks AssetBL for a thumbnail file name and decodes that file. If that gives nothing, it
 * downloads the "s1Kpx" size path, decodes the bytes, and writes them to the same file name.
 * createBitmap reads the image bounds first, then picks a power-of-two sample size that keeps both
 * sides at or above the view's layout width. For downloaded data, createBitmap also writes the
 * bytes out through cacheFullSize before decoding.
 */
package com.wellavel.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.wellavel.api.APIClient;
import com.wellavel.api.PhotoAsset01;
import com.wellavel.businessLogic.AssetBL;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * ThumbnailLoadTask is an AsyncTask that loads thumbnails asynchronously.
 */
public class ThumbnailLoadTask extends AsyncTask<Void, Void, Bitmap>
{
	private Context _context = null;
	private PhotoAsset01 _asset = null;
	private ImageView _imageView = null;
	/**
	 * Target edge in pixels, read from the view's layout width when the task is built.
	 */
	private int _size = 0;
	
	/**
	 * Constructor.
	 */
	public ThumbnailLoadTask(Context context, PhotoAsset01 asset, ImageView imageView)
	{
		_context = context;
		_asset = asset;
		_imageView = imageView;
		_size = imageView.getLayoutParams().width;
	}
	
	/*
	 * @see android.os.AsyncTask#doInBackground(Void[])
	 */
	@Override
    protected Bitmap doInBackground(Void... args)
	{
		Bitmap bitmap = null;
		
		// This result survives only when no file name comes back, because a non-null name replaces
		// it with a fresh decode below.
		bitmap = AssetBL.getBitmap(_context, _asset.Id, true);			
		String filename = AssetBL.getFilename(_context, _asset.Id, true);
		
		// cache
		if (filename != null)
		{
			// decodeFile returns null for an absent or unreadable file, which sends control on to
			// the download.
			bitmap = createBitmap(filename, null);
		}
		
		// load attempt
		if (bitmap == null)
		{
			// local cache was not found; proceed with remote request
			if (_asset.SizePaths != null && _asset.SizePaths.containsKey("s1Kpx"))
			{
				try (InputStream is = APIClient.getBitmap(_asset.SizePaths.get("s1Kpx")))
				{
					ByteArrayOutputStream buffer = new ByteArrayOutputStream();
					int nRead;
					byte[] data = new byte[4096];
					
					while ((nRead = is.read(data, 0, data.length)) != -1)
					{
					    buffer.write(data, 0, nRead);
					}
					
					buffer.flush();
			
					bitmap = createBitmap(null, buffer.toByteArray());
					
					// Writing under the thumbnail name lets the next load find the image through
					// the file branch above.
					File imagefile = new File(filename);
					try (FileOutputStream fos = new FileOutputStream(imagefile))
					{
						fos.write(buffer.toByteArray());
						fos.flush();
					}
					catch (IOException ex)
					{
						// a partly written file would pass for a cached thumbnail
						imagefile.delete();
						throw ex;
					}
				}
				catch (Exception ex)
				{
					// Download and write failures are only logged, and a bitmap decoded before a
					// failed write is still returned.
					Log.e(this.getClass().getName(), ex.toString());
				}
			}
		}
		
		return bitmap;
    }
	
    protected void onPostExecute(Bitmap bitmap)
    { 	
		if (bitmap != null)
		{
			_imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			_imageView.setImageBitmap(bitmap);
		}	    	
    }
    
	private Bitmap createBitmap(String filename, byte[] data)
	{	
		int scale = 2;
		BitmapFactory.Options options = new BitmapFactory.Options();		
		
		// The first pass only reads dimensions into options and allocates no pixels.
		options.inJustDecodeBounds = true;

		if (filename != null)
		{		
			BitmapFactory.decodeFile(filename, options);
		}
		else
		{
			// cache the downloaded data as the full-size version
			cacheFullSize(data);
			
			// create a bitmap with an efficient sample size
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
		}
				
		// Example: a 2000x1500 image for a 300 px view. At scale 2, 1000 and 750 both pass, giving
		// sample 2. At scale 4, 500 and 375 pass, giving sample 4. At scale 8, 250 fails, so the
		// decode comes out at 500x375. Images already smaller than the target keep the default
		// sample size.
		while ((options.outWidth / scale >= _size) && (options.outHeight / scale >= _size))
		{
			options.inSampleSize = scale;
			scale *= 2;
		}

		// The second pass decodes pixels with the chosen sample size, using a 4 KB scratch buffer.
		options.inJustDecodeBounds = false;
		options.inTempStorage = new byte[4096];			
		
		if (filename != null)
		{
			return BitmapFactory.decodeFile(filename, options);			
		}
		else
		{
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);			
		}		
	}		

	private void cacheFullSize(byte[] data)
	{
		// Any failure here is ignored, so the thumbnail decode still goes ahead.
		try
		{
			File imagefile = new File(AssetBL.getFilename(_context, _asset.SizePaths.get("1Kpx"), false));
			try (FileOutputStream fos = new FileOutputStream(imagefile))
			{
				fos.write(data);
			}
		}
		catch (Exception ex) {}		
	}	
}
