/*
 * Defines the Asset table's name, column names and schema, and creates or rebuilds it in an SQLite
 * database. Rows are keyed on filename plus originating client id. onCreate also installs a delete
 * trigger that removes the asset's rows from AssetTrustAsset, so deleting an asset drops its trust
 * memberships too. onUpgrade drops the trigger and the table, so every asset row is lost before
 * the schema is recreated.
 */
package com.wellavel.data;

import android.database.sqlite.SQLiteDatabase;

public class AssetTable
{
    // Database table
    public static final String TABLENAME = "Asset";
    
    // Asset table columns
    public static final String COLUMN_FILENAME               = "Filename";
    public static final String COLUMN_PATH                   = "Path";
    public static final String COLUMN_TIMETAKEN              = "TimeTaken";
    public static final String COLUMN_TIMEADDED              = "TimeAdded";
    /**
     * The queue and trust tables match Asset rows through this column in their triggers, not
     * through the primary key.
     */
    public static final String COLUMN_ASSETID                = "AssetID";
    public static final String COLUMN_ASSETIDLOCAL           = "AssetIDLocal";
    public static final String COLUMN_ORIGINCLIENTID         = "OriginClientId";
    public static final String COLUMN_URL                    = "Url";
    public static final String COLUMN_URLTHUMB               = "UrlThumb";
    public static final String COLUMN_ORIGINALID             = "OriginalID";
    /**
     * The triggers of the upload and download queue tables set this to 0 when an entry for the
     * asset is queued and to 1 when that entry is removed.
     */
    public static final String COLUMN_ISSYNCHRONIZED         = "IsSynchronized";
    /**
     * Set to 1 by the download queue trigger when a thumbnail entry for the asset is removed.
     */
    public static final String COLUMN_ISTHUMBED              = "IsThumbed";
    public static final String COLUMN_ORIGINCONTAINERPATH    = "OriginContainerPath";
    public static final String COLUMN_ORIGINCONTAINERNAME    = "OriginContainerName";
    public static final String COLUMN_OWNERID                = "OwnerID";
    public static final String COLUMN_LATITUDE               = "Latitude";
    public static final String COLUMN_LONGITUDE              = "Longitude";
    
    // Database creation SQL statement
    private static final String DATABASE_CREATE =
            "create table Asset (" +
                        COLUMN_FILENAME + " text not null, " +
                        COLUMN_PATH + " text, " +
                        COLUMN_ASSETID + " text, " +
                        COLUMN_ASSETIDLOCAL + " text, " +
                        "OriginClientID text, " +
                        COLUMN_TIMETAKEN + " integer null, " +
                        COLUMN_TIMEADDED + " integer null, " +
                        COLUMN_URL + " text, " +
                        COLUMN_URLTHUMB + " text, " +
                        COLUMN_ORIGINALID + " text, " +
                        COLUMN_ISSYNCHRONIZED + " int, " +
                        COLUMN_ISTHUMBED + " int, " +
                        COLUMN_ORIGINCONTAINERPATH + " text, " +
                        COLUMN_ORIGINCONTAINERNAME + " text, " +
                        COLUMN_OWNERID + " text, " +
                        COLUMN_LATITUDE + " int, " +
                        COLUMN_LONGITUDE + " int, " +
                        "primary key (" + COLUMN_FILENAME + ", " + COLUMN_ORIGINCLIENTID + "));";

	public static void onCreate(SQLiteDatabase database)
	{
        // Creates the table before the trigger, because the trigger is declared on Asset and needs
        // the table to exist.
        database.execSQL(DATABASE_CREATE);
        // Matches on AssetID, so every AssetTrustAsset row carrying the deleted row's AssetID is
        // removed.
        database.execSQL("create trigger trgAsset_delete delete on Asset begin delete from AssetTrustAsset where AssetID = old.AssetID; end;");
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
	{
        // Drops both objects first, because the create statements have no IF NOT EXISTS and would
        // fail on an existing table or trigger.
        database.execSQL("DROP TRIGGER IF EXISTS trgAsset_delete;");
		database.execSQL("DROP TABLE IF EXISTS Asset;");
		AssetTable.onCreate(database);
	}
}
