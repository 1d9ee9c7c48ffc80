/*
 * Describes one client device as public fields: its id, unique id and name, counts of server,
 * metadata and synchronized assets, and a list of PhotoAsset01 items.
 */
package com.wellavel.businessLogic.ValueObjects;

import com.wellavel.api.PhotoAsset01;

import java.util.ArrayList;

public class ClientDetail
{
	public String                   DeviceID;
	public String                   DeviceUniqueID;
	public String                   DeviceName;
	public int                      ServerCount;
	public int                      MetadataCount;
	public int                      AssetCountSynchronized;
	public ArrayList<PhotoAsset01>  ListAssetsStack;

	/**
	 * Stores every argument as given; the list is kept by reference, and the counts are not
	 * checked against it or against each other.
	 */
	public ClientDetail(String deviceId, String deviceUniqueId, String deviceName, int serverCount, int metadataCount, int assetCountSynchronized, ArrayList<PhotoAsset01> listAssetsStack)
	{
		this.DeviceID               = deviceId;
		this.DeviceUniqueID         = deviceUniqueId;
		this.DeviceName             = deviceName;
		this.ServerCount            = serverCount;
		this.MetadataCount          = metadataCount;
		this.AssetCountSynchronized = assetCountSynchronized;
		this.ListAssetsStack        = listAssetsStack;
	}
}
