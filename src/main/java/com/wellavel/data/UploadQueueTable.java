/*
 * Creates the UploadQueue table of pending uploads, with one row per AssetID holding bucket,
 * priority, time added and asset trust id, plus two triggers that write to Asset. Inserting a
 * queue row sets IsSynchronized to 0 on the matching Asset rows, and deleting it sets the flag
 * back to 1.
 */
package com.wellavel.data;

import android.database.sqlite.SQLiteDatabase;

public class UploadQueueTable
{
	// Database table
	public static final String TABLE_NAME = "UploadQueue";

	// Upload table columns
	public static final String COLUMN_ASSETID    = "AssetID";
	public static final String COLUMN_BUCKET     = "Bucket";
	public static final String COLUMN_PRIORITY   = "Priority";
	public static final String COLUMN_TIMEADDED  = "TimeAdded";
    public static final String COLUMN_ASSETTRUSTID  = "AssetTrustID";

	public static void onCreate(SQLiteDatabase database)
	{
		// AssetID is the primary key, so queueing an asset that is already queued fails with a
		// constraint error unless the insert names a conflict policy.
		database.execSQL("create table " + TABLE_NAME + " (" +
												COLUMN_ASSETID          + " text primary key, " +
												COLUMN_BUCKET           + " text, " +
												COLUMN_PRIORITY         + " integer, " +
												COLUMN_TIMEADDED        + " integer, " +
												COLUMN_ASSETTRUSTID     + " text" +
										");");
        // Builds the table and column names from AssetTable's constants, so both classes must
        // agree on them; Asset rows are matched by AssetID.
        database.execSQL("create trigger trgUploadQueue_insert insert on " + TABLE_NAME + " begin update " + AssetTable.TABLENAME + " set " + AssetTable.COLUMN_ISSYNCHRONIZED + " = 0 where " + AssetTable.COLUMN_ASSETID + " = new." + COLUMN_ASSETID + "; end;");
        // Any delete of a queue row marks the asset synchronized, whatever the reason for the
        // delete.
        database.execSQL("create trigger trgUploadQueue_delete delete on " + TABLE_NAME + " begin update " + AssetTable.TABLENAME + " set " + AssetTable.COLUMN_ISSYNCHRONIZED + " = 1 where " + AssetTable.COLUMN_ASSETID + " = old." + COLUMN_ASSETID + "; end;");
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
	{
        // Delete triggers
        database.execSQL("DROP trigger IF EXISTS " + TABLE_NAME);
        database.execSQL("DROP trigger IF EXISTS " + TABLE_NAME);

        // Delete table
		database.execSQL("DROP table IF EXISTS " + TABLE_NAME);

        // Recreate
		UploadQueueTable.onCreate(database);
	}
}
