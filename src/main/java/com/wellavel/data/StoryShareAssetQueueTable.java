/*
 * Defines the SQLite StoryShareAssetQueue table, which pairs a queued share id with asset ids,
 * plus the create and upgrade hooks that a database helper calls.
 */
package com.wellavel.data;

import android.database.sqlite.SQLiteDatabase;

public class StoryShareAssetQueueTable
{
    public static final String TABLENAME = "StoryShareAssetQueue";
    public static final String COLUMN_STORYSHAREQUEUEID = "StoryShareQueueID";
    public static final String COLUMN_ASSETID = "AssetID";
    /**
     * One row per asset of a queued share; StoryShareQueue's delete trigger removes them.
     */
    private static final String DATABASE_CREATE = String.format("create table %s (%s text not null, %s text not null, primary key (%s, %s));", TABLENAME, COLUMN_STORYSHAREQUEUEID, COLUMN_ASSETID, COLUMN_STORYSHAREQUEUEID, COLUMN_ASSETID);

    public static void onCreate(SQLiteDatabase database)
	{
		database.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
	{
        // Whatever the old and new version numbers are, the table is dropped together with its
        // queued rows and then recreated empty.
        database.execSQL("DROP TABLE IF EXISTS " + TABLENAME + ";");
		onCreate(database);
	}
}
