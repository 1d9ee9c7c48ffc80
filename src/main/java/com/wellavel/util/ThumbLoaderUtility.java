/*
 * Loads asset thumbnails in the background. The Enqueue methods wrap a request in a
 * ThumbLoadQueueItem, add it to a shared blocking queue, and make sure worker threads are running.
 * Each worker polls the queue and, for assets with an s1Kpx size path, downloads the image into a
 * cache file or reads it back from that file, then posts it to the UI thread for the item's image
 * view. A worker exits after ten idle seconds and clears the shared thread array under the lock
 * that creates it, so a later Enqueue starts a new set.
 */
package com.wellavel.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.wellavel.adapters.AssetGridAdapter;
import com.wellavel.api.APIClient;
import com.wellavel.api.PhotoAsset01;
import com.wellavel.businessLogic.AssetBL;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ThumbLoaderUtility {

	/**
	 * A string used only as the monitor that guards creating and clearing _threads.
	 */
	private static final String _lock = "ThumbLoaderUtility_lock";

	private static final LinkedBlockingQueue<ThumbLoadQueueItem> _queue = new LinkedBlockingQueue<ThumbLoadQueueItem>();
	/**
	 * Null while no workers are known to run; startThreads sets it to three threads, and whichever
	 * worker first finds the queue idle sets it back to null.
	 */
	private static Thread[] _threads = null;

	public static void Enqueue(Context context, PhotoAsset01 asset) {
		// Workers are started before the item is added; when they already run, the null check
		// returns at once.
		startThreads();
		_queue.add(new ThumbLoadQueueItem(context, asset, null, null));
	}

	/**
	 * The holder itself is passed so the UI step can compare its assetID; viewHolder must not be
	 * null here, since its imageView is read.
	 */
	public static void Enqueue(Context context, PhotoAsset01 asset, AssetGridAdapter.ViewHolder viewHolder) {
		startThreads();
		_queue.add(new ThumbLoadQueueItem(context, asset, viewHolder.imageView, viewHolder));
	}

	public static void Enqueue(Context context, PhotoAsset01 asset, ImageView imageView) {
		startThreads();
		_queue.add(new ThumbLoadQueueItem(context, asset, imageView, null));
	}

	private static void startThreads() {
		// Double-checked: the outer test avoids locking on every enqueue, and the inner one stops
		// two callers that both saw null from starting two sets of threads.
		if (_threads == null) {
			synchronized (_lock) {
				if (_threads == null) {
					_threads = new Thread[3];
					for (int i = 0; i < _threads.length; i++) {
						Thread t = new Thread(new Runnable() {
							@Override public void run() {
								workCycle();
							}
						});
						_threads[i] = t;
						t.start();
						Log.d(ThumbLoaderUtility.class.getName(), "thumb load threads created");
					}
				}
			}
		}
	}

	private static void workCycle() {
		// keep working after unexpected errors; exit once the queue stays empty
		while (true) {
			try {
				while (true) {
					try {
						ThumbLoadQueueItem thumbLoadQueueItem;
						// poll waits up to ten seconds for an item and returns null on timeout,
						// which ends this loop.
						while ((thumbLoadQueueItem = _queue.poll(10, TimeUnit.SECONDS)) != null) {
							renderThumb(thumbLoadQueueItem);
						}
						// Clearing _threads under the lock lets the next Enqueue create fresh
						// workers; the return ends this thread.
						synchronized (_lock) {
							Log.d(ThumbLoaderUtility.class.getName(), "thumb load thread exiting");
							_threads = null;
							return;
						}
					} catch (InterruptedException e) {
		            	// An interrupt while polling is ignored, and the thread goes back to
		            	// polling.
		            	;
		            }
				}
			} catch (Exception e) {
	        	// Any other exception is logged and the outer loop resumes, so one failure does
	        	// not stop the thread.
	        	Log.e(ThumbLoaderUtility.class.getName(), "error", e);
	        }
		}
	}
	
	private static void renderThumb(final ThumbLoadQueueItem thumbLoadQueueItem) {
		// make sure things look okay
		if (thumbLoadQueueItem.Context == null || thumbLoadQueueItem.Asset == null ||
			thumbLoadQueueItem.Asset.SizePaths == null) {
			// Incomplete requests are dropped without touching the view.
			return;
		}
		
		// check if we should cache
		boolean shouldCache = thumbLoadQueueItem.Asset.SizePaths.containsKey("s1Kpx");

		try {
            // Only assets with an s1Kpx path are loaded at all; others get no bitmap and no UI
            // update.
            if (shouldCache) {
                // The cache path is derived from the context and asset Id; whether that file
                // exists decides between downloading and reading from disk.
                String cacheFilename = AssetBL.getFilename(thumbLoadQueueItem.Context, thumbLoadQueueItem.Asset.Id, true);
                File file = new File(cacheFilename);
                Bitmap bitmap = null;
                if (!file.exists()) {
                    // download file
                    InputStream inputStream = APIClient.getBitmap(thumbLoadQueueItem.Asset.SizePaths.get("s1Kpx"));
                    // store in memory; NB: this is included for support for AssetGridAdapter
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    int nRead;
                    byte[] data = new byte[4096];
                    try {
                        // Reads the whole stream into memory in 4 KB chunks, so the same bytes can
                        // be decoded for display and then written to the cache.
                        while ((nRead = inputStream.read(data, 0, data.length)) != -1) {
                            buffer.write(data, 0, nRead);
                        }
                    } finally {
                        inputStream.close();
                    }
                    buffer.flush();
                    byte[] byteArray = buffer.toByteArray();
                    // Decoding happens whether or not the item has an image view; a failed decode
                    // yields null, which is what the view later receives.
                    bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);

                    // store to a file of this worker's own beside it, renamed once whole; a partly
                    // written file would pass for a cached thumbnail
                    File filePart = File.createTempFile(file.getName(), ".part", file.getParentFile());
                    // try-with-resources closes the stream; on a write failure the temp file is
                    // deleted and the error is rethrown to the outer catch, leaving no cache file
                    // and making no UI update.
                    try (FileOutputStream outputStream = new FileOutputStream(filePart)) {
                        outputStream.write(byteArray);
                        outputStream.flush();
                    } catch (IOException e) {
                        filePart.delete();
                        throw e;
                    }
                    // The rename puts the complete file under the name that file.exists() checks.
                    filePart.renameTo(file);
                } else {
                	// A cached file is read only when there is a view to show it in; otherwise
                	// bitmap stays null.
                	if (thumbLoadQueueItem.ViewHolder.imageView != null) {
	                    // load from cache
	                    bitmap = BitmapFactory.decodeFile(cacheFilename);
                	}
                }

                // Only an Activity context can post to the UI thread; with any other context the
                // file is still cached, but no view is updated.
                if (thumbLoadQueueItem.Context instanceof Activity) {
                    // the bitmap goes with its own item: a holder reused for another asset gets only that asset's
                    final Bitmap bitmapLoaded = bitmap;
                    ((Activity) thumbLoadQueueItem.Context).runOnUiThread(new Runnable() {
                        @Override public void run() {
                        	// NB: this is included for support for AssetGridAdapter
                        	// NB: we render only if the viewHolder assetId hasn't changed since we queued it up
                        	// otherwise loading will be for a different asset
                        	if (thumbLoadQueueItem.ViewHolder.imageView != null
                        			&& (thumbLoadQueueItem.Asset.Id.equals(thumbLoadQueueItem.ViewHolder.assetID) || thumbLoadQueueItem.ViewHolder.assetID == null)) {
                        		// The bitmap is kept on the holder as well as shown in its view.
                        		thumbLoadQueueItem.ViewHolder.bitmap = bitmapLoaded;
                        		thumbLoadQueueItem.ViewHolder.imageView.setImageBitmap(bitmapLoaded);
	                        }
                        }
                    });
                }
            }
        } catch (Exception e) {
        	// Download, decode and file errors are logged and the item is dropped; the worker
        	// moves on to the next one.
        	Log.e(ThumbLoaderUtility.class.getName(), "", e);
        }
	}

}
