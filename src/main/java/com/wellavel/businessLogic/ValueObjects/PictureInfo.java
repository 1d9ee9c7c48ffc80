/*
 * Builds one picture record from the current row of a MediaStore images query, read through
 * CursorHelper. It keeps the coordinates both as read and rounded to whole degrees for grouping.
 */
package com.wellavel.businessLogic.ValueObjects;

import android.provider.MediaStore;

import com.wellavel.data.CursorHelper;

import java.util.Date;

public class PictureInfo
{
    /**
     * Reads from whichever row the cursor is on, so the caller must already have moved it to a
     * row; each column is looked up by its MediaStore column name.
     */
    public PictureInfo(CursorHelper cursor)
    {
        this.Selected           = true;
        this.ID                 = cursor.getLong( MediaStore.Images.Media._ID);
        this.Path               = cursor.getString(MediaStore.Images.Media.DATA);
        this.TimeTaken          = cursor.getDate(MediaStore.Images.Media.DATE_TAKEN);
        this.TakenLatitude      = cursor.getDouble(MediaStore.Images.Media.LATITUDE);
        this.TakenLongitude     = cursor.getDouble(MediaStore.Images.Media.LONGITUDE);
        this.BucketName         = cursor.getString(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        // Math.round returns a long that widens to double; for example, 47.6 gives 48.0 and -122.3
        // gives -122.0.
        this.TakenLatitudeRounded   = Math.round(this.TakenLatitude);
        this.TakenLongitudeRounded  = Math.round(this.TakenLongitude);
    }

    public boolean hasValidLatLong()
    {
        // A coordinate of exactly 0 on either axis counts as missing.
        return(this.TakenLatitude != 0 && this.TakenLongitude != 0);
    }

    public long       ID;
	public String     Path;
	public Date       TimeTaken;
	public double     TakenLatitude;
    public double     TakenLongitude;
    /**
     * The constructor does not fill these three location fields, so they stay null until assigned.
     */
    public String     TakenLocality;
    public String     TakenAreaLevel1;
    public String     TakenNeighborhood;
	public String     BucketName;
    public Boolean    Selected = true;

    public double TakenLatitudeRounded;
    public double TakenLongitudeRounded;
}
