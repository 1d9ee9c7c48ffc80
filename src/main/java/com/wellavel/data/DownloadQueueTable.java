/*
 * Creates the DownloadQueue table of pending full-size and thumbnail downloads, plus triggers that
 * keep the Asset sync flags in step with the queue. Inserting an entry marks the asset
 * unsynchronized. Deleting an entry marks the asset synchronized when IsThumb is 0, or thumbed
 * when IsThumb is 1. Removing a finished entry is therefore what records its completion.
 */
package com.wellavel.data;

import android.database.sqlite.SQLiteDatabase;

public class DownloadQueueTable
{
	public static void onCreate(SQLiteDatabase database)
	{
		// The table has no primary key, so the same asset can be queued more than once.
		database.execSQL("create table DownloadQueue (AssetID text, Priority integer, IsThumb integer, TimeAdded integer);");
        // Supports reading entries ordered by Priority and then TimeAdded, both ascending.
        database.execSQL("create index idx_DownloadQueue on DownloadQueue (Priority asc, TimeAdded asc);");
        database.execSQL("create trigger trgDownloadQueue_insert insert on DownloadQueue begin update Asset set IsSynchronized = 0 where AssetID = new.AssetID; end;");
		database.execSQL("create trigger trgDownloadQueue_deleteFull delete on DownloadQueue when old.IsThumb = 0 begin update Asset set IsSynchronized = 1 where AssetID = old.AssetID; end;");
		database.execSQL("create trigger trgDownloadQueue_deleteThumb delete on DownloadQueue when old.IsThumb = 1 begin update Asset set IsThumbed = 1 where AssetID = old.AssetID; end;");
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
	{
        // Delete triggers
        database.execSQL("DROP trigger IF EXISTS trgDownloadQueue_insert");
        database.execSQL("DROP trigger IF EXISTS trgDownloadQueue_delete");

        // Delete table
        database.execSQL("DROP table IF EXISTS DownloadQueue");

        // Recreate
		DownloadQueueTable.onCreate(database);
	}
}
