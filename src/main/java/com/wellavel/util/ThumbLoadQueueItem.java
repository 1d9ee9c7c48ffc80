/*
 * Holds one thumbnail request for the loader queue: the context, the asset, and the view holder
 * whose image view receives the loaded bitmap.
 */
package com.wellavel.util;

import android.content.Context;
import android.widget.ImageView;

import com.wellavel.adapters.AssetGridAdapter;
import com.wellavel.api.PhotoAsset01;

public class ThumbLoadQueueItem {
	public Context Context;
	public PhotoAsset01 Asset;
	public AssetGridAdapter.ViewHolder ViewHolder;

	public ThumbLoadQueueItem(Context context, PhotoAsset01 asset, ImageView imageView, AssetGridAdapter.ViewHolder viewHolder) {
		Context = context;
		Asset = asset;
		// A caller's holder is kept as is so its assetID can be compared later; otherwise a new
		// holder is made only to carry the given image view, which may be null.
		if (viewHolder != null) {
			// NB: this is included for support for AssetGridAdapter
			ViewHolder = viewHolder;
		} else {
			ViewHolder = new AssetGridAdapter.ViewHolder();
			ViewHolder.imageView = imageView;
		}
	}
}
