/*
 * Defines the StoryShareQueue table, with one row per StoryShareQueueID holding a creation time
 * and the save and share request text. A delete trigger removes the matching rows from
 * StoryShareAssetQueue. Both statements are built once with String.format from the column
 * constants, so renaming a constant changes the schema.
 */
package com.wellavel.data;

import android.database.sqlite.SQLiteDatabase;

public class StoryShareQueueTable
{
    public static final String TABLENAME = "StoryShareQueue";
    public static final String COLUMN_STORYSHAREQUEUEID = "StoryShareQueueID";
    public static final String COLUMN_CREATEDATE = "CreateDate";
    public static final String COLUMN_STORYSAVEREQUEST = "StorySaveRequest";
    public static final String COLUMN_STORYSHAREREQUEST = "StoryShareRequest";
    /**
     * StorySaveRequest may be null, while StoryShareRequest and CreateDate may not.
     */
    private static final String DATABASE_CREATE = String.format("create table %s (%s text not null, %s integer not null, %s text, %s text not null, primary key (%s));", TABLENAME, COLUMN_STORYSHAREQUEUEID, COLUMN_CREATEDATE, COLUMN_STORYSAVEREQUEST, COLUMN_STORYSHAREREQUEST, COLUMN_STORYSHAREQUEUEID);

    private static final String TRIGGERNAME_DELETE = "trgStoryShareQueue_delete";
    /**
     * Deleting a queue row also deletes every StoryShareAssetQueue row that has the same
     * StoryShareQueueID.
     */
    private static final String TRIGGER_CREATE = String.format("create trigger %s delete on %s begin delete from %s where %s = old.%s; end;", TRIGGERNAME_DELETE, TABLENAME, "StoryShareAssetQueue", COLUMN_STORYSHAREQUEUEID, COLUMN_STORYSHAREQUEUEID);

    public static void onCreate(SQLiteDatabase database)
	{
		database.execSQL(DATABASE_CREATE);
        database.execSQL(TRIGGER_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
	{
        // Delete trigger
        database.execSQL("DROP trigger IF EXISTS " + TRIGGERNAME_DELETE);

        // Delete table and recreate
        database.execSQL("DROP TABLE IF EXISTS " + TABLENAME + ";");
		onCreate(database);
	}
}
