/*
 * Holds the summary of one album as public fields set by the constructor: its name, an asset
 * count, a date and a list of PhotoAsset01 items.
 */
package com.wellavel.businessLogic.ValueObjects;

import com.wellavel.api.PhotoAsset01;

import java.util.ArrayList;
import java.util.Date;

public class AlbumDetail
{
	public String                    AlbumName;
	public int                       AssetCount;
	public Date                      Date;
	public ArrayList<PhotoAsset01>   ListAssetsStack;

	/**
	 * Keeps the caller's list reference rather than a copy, and takes AssetCount as given instead
	 * of deriving it from the list size.
	 */
	public AlbumDetail(String albumName, int assetCount, Date date, ArrayList<PhotoAsset01> listAssetsStack)
	{
		this.AlbumName        = albumName;
		this.AssetCount       = assetCount;
		this.Date             = date;
		this.ListAssetsStack  = listAssetsStack;
	}
}
