/*
 * Feeds a grid with square thumbnail cells from one of two sources: a list of PhotoAsset01, whose
 * images are queued to ThumbLoaderUtility, or a list of PictureInfo, whose MediaStore micro
 * thumbnails are fetched on background threads. If both lists are set, the asset list wins in both
 * getCount and getView. Each recycled cell carries a ViewHolder that remembers which position and
 * id it shows, so rebinding the same item skips the reload. In share mode, a circle overlay and a
 * check mark reflect ReliveApplication.ListAssetSelected.
 */
package com.wellavel.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.wellavel.R;
import com.wellavel.ReliveApplication;
import com.wellavel.api.PhotoAsset01;
import com.wellavel.businessLogic.ValueObjects.PictureInfo;
import com.wellavel.util.ThumbLoaderUtility;

import java.util.ArrayList;
import java.util.Hashtable;

public class AssetGridAdapter extends BaseAdapter
{
	// Class members
	private Activity _activity = null;
	/**
	 * Side length in pixels of every cell. It must be set before the first getView, or cells are
	 * created with size 0.
	 */
	private float _cellWidth = 0;
	private View.OnClickListener _clickListener = null;
	private View.OnTouchListener _touchListener = null;
	private Hashtable<String, Drawable> _tableDrawable = new Hashtable<String, Drawable>();
	private ArrayList<PhotoAsset01> _listAsset = null;
	private ArrayList<PictureInfo> _listPictureInfo;


	public AssetGridAdapter(Activity a)
	{
		super(); _activity = a;
	}


	public AssetGridAdapter(Activity a, View.OnClickListener clickListener)
	{
		_activity = a;
		_clickListener = clickListener;
	}



	public AssetGridAdapter(Activity a, View.OnClickListener clickListener, View.OnTouchListener touchListener)
	{
		_activity = a;
		_clickListener = clickListener;
		_touchListener = touchListener;
	}



	public AssetGridAdapter(Activity a, View.OnTouchListener touchListener)
	{
		_activity = a;
		_touchListener = touchListener;
	}



	public void setListAsset(ArrayList<PhotoAsset01> listAsset)
	{
		_listAsset = listAsset;
		// The same list is also published in ReliveApplication.ListAsset, where other code can
		// reach it.
		ReliveApplication.ListAsset = listAsset;
	}


	public void setListPictureInfo(ArrayList<PictureInfo> list)
	{
		_listPictureInfo = list;
	}


	public void setCellWidth(float cellWidth)
	{
		_cellWidth = cellWidth;
	}


	/**
	 * @return The number of cells that need to be rendered
	 */
	@Override
	public int getCount()
	{
		if (_listAsset != null)
			return _listAsset.size();
		else if (_listPictureInfo != null)
			return _listPictureInfo.size();
		else
			return 0;
	}



	@Override
	public Object getItem(int position)
	{
		return null;
	}



	@Override
	public long getItemId(int position)
	{
		return 0;
	}



	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View vi = convertView; ViewHolder holder;

		// Create a new view, or reuse an existing one
		if (convertView == null)
		{
			vi = ((LayoutInflater)_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.gridimage, null);
			// Cells are square at the cell width, and the image inside is 5 pixels smaller on each
			// side; for example, a width of 100.7 gives a 100 cell and a 95 image.
			vi.setLayoutParams(new AbsListView.LayoutParams((int)_cellWidth, (int)_cellWidth));

			holder = new ViewHolder();
			// No real position equals -1, so the first bind always loads, and the short-circuit
			// keeps the still-null assetID from being compared.
			holder.position = -1;
			holder.imageView = (ImageView)vi.findViewById(R.id.imgThumb);
			holder.viewCircle = vi.findViewById(R.id.viewCircle);
			holder.imgCheck = (ImageView)vi.findViewById(R.id.imgCheck);
			holder.imageView.setLayoutParams(new RelativeLayout.LayoutParams((int)_cellWidth - 5, (int)_cellWidth - 5));
			holder.imageView.setClickable(true);
			vi.setTag(holder);
		} else
			holder = (ViewHolder)vi.getTag();

		if (_listAsset != null)
		{
			// Now reset the view to display a loaded image
			final PhotoAsset01 asset = _listAsset.get(position);

			// A load happens only when this cell moved to another position or the item at its
			// position changed, for example after a new list was set.
			if ((holder.position != position) || (!holder.assetID.equals(asset.Id)))
			{
				// Update position
				holder.position = position;
				holder.assetID = asset.Id;

				// Clear the previous image
				holder.imageView.setImageBitmap(null);

				// Tag the view with the asset ID
				holder.imageView.setTag(asset.Id);

				// Recycle bitmap if exists
				if (holder.bitmap != null)
					holder.bitmap.recycle();

				// Queue the thumbnail load
				try
				{
					// Any failure to queue the load is swallowed, and the cell stays blank.
					ThumbLoaderUtility.Enqueue(_activity, asset, holder);
				} catch (Exception ex) {}
			}

			// Share mode attaches both the touch and click listeners; otherwise only the click
			// listener is attached.
			if (ReliveApplication.ShareMode)
			{
				if (_touchListener != null)
					holder.imageView.setOnTouchListener(_touchListener);

				if (_clickListener != null)
					holder.imageView.setOnClickListener(_clickListener);
				holder.viewCircle.setVisibility(View.VISIBLE);

				// Check if the item is selected
				holder.imgCheck.setVisibility(View.INVISIBLE);
				// This is a linear scan by Id on every bind; the check mark shows if any selected
				// asset matches.
				for (int i = 0; i < ReliveApplication.ListAssetSelected.size(); i++)
				{
					if (ReliveApplication.ListAssetSelected.get(i).Id.equals(asset.Id))
					{
						holder.imgCheck.setVisibility(View.VISIBLE);
						break;
					}
				}
			} else
			{
				if (_clickListener != null)
					holder.imageView.setOnClickListener(_clickListener);
				holder.viewCircle.setVisibility(View.INVISIBLE);
				holder.imgCheck.setVisibility(View.INVISIBLE);
			}
		} else if (_listPictureInfo != null)
		{
			final PictureInfo pictureInfo = _listPictureInfo.get(position);

			// The long picture ID is stored as a string, so one assetID field serves both sources.
			if ((holder.position != position) || (!holder.assetID.equals(Long.toString(pictureInfo.ID))))
			{
				// Update position
				holder.position = position;
				holder.assetID = Long.toString(pictureInfo.ID);

				// Clear the previous image
				holder.imageView.setImageBitmap(null);

				// Tag the view with the picture ID
				holder.imageView.setTag(pictureInfo.ID);

				// Recycle bitmap if exists
				if (holder.bitmap != null)
					holder.bitmap.recycle();

				final ViewHolder holderFinal = holder;

				// A new thread is started for each cell whose content changed, because
				// getThumbnail blocks.
				new Thread(new Runnable()
				{
					public void run()
					{
						try
						{
							final Bitmap bmp = MediaStore.Images.Thumbnails.getThumbnail(_activity.getContentResolver(), pictureInfo.ID, MediaStore.Images.Thumbnails.MICRO_KIND, null);
							// Views may only be touched on the UI thread
							_activity.runOnUiThread(new Runnable()
							{
								public void run()
								{
									// The cell may have been reused for another picture meanwhile
									if (holderFinal.assetID.equals(Long.toString(pictureInfo.ID)))
										holderFinal.imageView.setImageBitmap(bmp);
								}
							});
						} catch (Exception ex)
						{
						}
					}
				}).start();
			}

			if (_clickListener != null)
				holder.imageView.setOnClickListener(_clickListener);

			// Logs every bind of a picture cell, including rebinds that skip the load.
			Log.d(this.getClass().getName(), "render " + pictureInfo.ID);
		}

		return vi;
	}



	/**
	 * Measures a cell's natural width by placing it in a throwaway FrameLayout with wrap_content
	 * parameters. The raw spec 1000 has zero mode bits, so Android reads it as UNSPECIFIED with
	 * size 1000. Removing the views afterwards frees the cell to be attached to another parent.
	 */
	public int measureCellWidth(Context context, View cell)
	{
		FrameLayout buffer = new FrameLayout(context);
		android.widget.AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		buffer.addView(cell, layoutParams);
		cell.forceLayout();
		cell.measure(1000, 1000);
		int width = cell.getMeasuredWidth();
		buffer.removeAllViews();
		return width;
	}



	// Helper class for performance
	public static class ViewHolder
	{
		public ImageView imageView;
		public View viewCircle;
		/**
		 * The id of the item the cell currently shows: a PhotoAsset01 Id or a PictureInfo ID as a
		 * string.
		 */
		public String assetID;
		public int position;
		/**
		 * If this is set, it is recycled before a new thumbnail is queued.
		 */
		public Bitmap bitmap;
		public ImageView imgCheck;
	}
}
