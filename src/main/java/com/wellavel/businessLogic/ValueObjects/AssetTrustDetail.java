/*
 * Carries the details of one asset trust as public fields: its id and name, asset and participant
 * counts, a date plus a begin and end date, the owner's name and id, and whether auto contribution
 * is on.
 */
package com.wellavel.businessLogic.ValueObjects;

import java.util.Date;

public class AssetTrustDetail
{
	public String  ID;
	public String  Name;
	public int     AssetCount;
	public int     ParticipantCount;
	public Date    Date;
	public Date    DateBegin;
	public Date    DateEnd;
	public String  OwnerName;
	public String  OwnerID;
	public boolean AutoContribute;

	/**
	 * Copies each argument into the matching field with no checks, so null ids or dates pass
	 * through unchanged.
	 */
	public AssetTrustDetail(String id, String name, int assetCount, int participantCount, Date date, Date dateBegin, Date dateEnd, String ownerName, String ownerID, boolean autoContribute)
	{
		this.ID               = id;
		this.Name             = name;
		this.AssetCount       = assetCount;
		this.ParticipantCount = participantCount;
		this.Date             = date;
		this.DateBegin        = dateBegin;
		this.DateEnd          = dateEnd;
		this.OwnerName        = ownerName;
        this.OwnerID          = ownerID;
		this.AutoContribute   = autoContribute;
	}
}
