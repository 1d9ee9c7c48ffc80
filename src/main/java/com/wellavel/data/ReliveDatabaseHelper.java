/*
 * Opens a per-user SQLite database named LRData followed by the user id, at schema version 604,
 * and hands table creation and upgrades to the static table classes. A new database has each table
 * class create its own table. On a version change, the helper either runs the single AssetTrust
 * migration or clears the app preferences and asks every table class to upgrade.
 */
package com.wellavel.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ReliveDatabaseHelper extends SQLiteOpenHelper
{
    private static final String DATABASE_NAME = "LRData";
    /**
     * When this number exceeds the version stored in the file, SQLiteOpenHelper calls onUpgrade
     * with both numbers the next time the database is opened.
     */
    private static final int    DATABASE_VERSION = 604;

    private Context _context = null;

    public ReliveDatabaseHelper(Context context, String userId)
	{
		// Appending userId gives each user a separate database file.
		super(context, DATABASE_NAME + userId, null, DATABASE_VERSION);
        this._context       = context;
    }

	// Method is called during creation of the database
	@Override
	public void onCreate(SQLiteDatabase database)
	{
        DownloadQueueTable.onCreate(database);
        UploadQueueTable.onCreate(database);
        AssetTable.onCreate(database);
        StoryTable.onCreate(database);
        ClientTable.onCreate(database);
        AssetTrustTable.onCreate(database);
        AssetTrustAssetTable.onCreate(database);
        StoryShareAssetQueueTable.onCreate(database);
        StoryShareQueueTable.onCreate(database);
        TrustInclusionQueueTable.onCreate(database);
        MemberTable.onCreate(database);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
	{
        // Only the exact step from 602 to 603 takes this path; any other change, such as 603 to
        // 604, takes the full path below.
        if (oldVersion == 602 && newVersion == 603)
        {
            AssetTrustTable.onUpgrade(database, oldVersion, newVersion);
        }
        else
        {
            // Clear preferences
            SharedPreferences sp = this._context.getSharedPreferences("relivePreferences1", android.content.Context.MODE_PRIVATE);
            sp.edit().clear().commit();

            DownloadQueueTable.onUpgrade(database, oldVersion, newVersion);
            UploadQueueTable.onUpgrade(database, oldVersion, newVersion);
            AssetTable.onUpgrade(database, oldVersion, newVersion);
            StoryTable.onUpgrade(database, oldVersion, newVersion);
            ClientTable.onUpgrade(database, oldVersion, newVersion);
            // On this path AssetTrust still migrates in place when the upgrade crosses 603 or 604;
            // for example, 603 to 604 keeps its rows and adds AutoContribute, while Asset and
            // AssetTrustAsset are recreated empty.
            AssetTrustTable.onUpgrade(database, oldVersion, newVersion);
            AssetTrustAssetTable.onUpgrade(database, oldVersion, newVersion);
            StoryShareAssetQueueTable.onUpgrade(database, oldVersion, newVersion);
            StoryShareQueueTable.onUpgrade(database, oldVersion, newVersion);
            TrustInclusionQueueTable.onUpgrade(database, oldVersion, newVersion);
            MemberTable.onUpgrade(database, oldVersion, newVersion);
        }
	}
}
