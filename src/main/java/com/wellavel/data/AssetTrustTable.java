/*
 * Defines the AssetTrust table, keyed on AssetTrustID, with owner, name, key, member count, time
 * range and flag columns. Unlike the other tables here, its onUpgrade migrates in place: it adds
 * the Hidden and AutoContribute columns when the upgrade crosses versions 603 and 604. It drops
 * and recreates the table only when neither step applies.
 */
package com.wellavel.data;

import android.database.sqlite.SQLiteDatabase;

public class AssetTrustTable
{
    // Database table
    public static final String TABLENAME = "AssetTrust";
    
    // AssetTrust table columns
    public static final String COLUMN_ASSETTRUSTID   = "AssetTrustID";
    public static final String COLUMN_OWNERID        = "OwnerID";
    public static final String COLUMN_OWNERNAME      = "OwnerName";
    public static final String COLUMN_NAME           = "Name";
    public static final String COLUMN_KEY            = "Key";
    /**
     * Declared not null, so every insert must supply a member count.
     */
    public static final String COLUMN_MEMBERCOUNT    = "MemberCount";
    public static final String COLUMN_CREATEDATE     = "CreateDate";
    public static final String COLUMN_TIMEBEGIN      = "TimeBegin";
    public static final String COLUMN_TIMEEND        = "TimeEnd";
    public static final String COLUMN_HIDDEN         = "Hidden";
    public static final String COLUMN_AUTOCONTRIBUTE = "AutoContribute";
    
    // Database creation SQL statement
    private static final String DATABASE_CREATE =
            "create table AssetTrust (" +
                    COLUMN_ASSETTRUSTID + " text, " +
                    COLUMN_OWNERID + " text, " +
                    COLUMN_OWNERNAME + " text, " +
                    COLUMN_NAME + " text, " +
                    COLUMN_KEY + " text, " +
                    COLUMN_MEMBERCOUNT + " integer not null, " +
                    COLUMN_CREATEDATE + " int, " +
                    COLUMN_TIMEBEGIN + " int, " +
                    COLUMN_TIMEEND + " int, " +
                    COLUMN_HIDDEN + " int, " +
                    COLUMN_AUTOCONTRIBUTE + " int, " +
                    "primary key (" + COLUMN_ASSETTRUSTID + "));";

	public static void onCreate(SQLiteDatabase database)
	{
		// A new table already has Hidden and AutoContribute, so a fresh database never needs the
		// alter steps below.
		database.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
	{
        boolean upgraded = false;

        // Each step runs when the upgrade passes its version: 602 to 604 runs both alters, while
        // 603 to 604 runs only the AutoContribute one.
        if (oldVersion < 603 && newVersion >= 603)
        {
            database.execSQL("alter table AssetTrust add column " + COLUMN_HIDDEN + " int;");

            upgraded = true;
        }

        if (oldVersion < 604 && newVersion >= 604)
        {
            database.execSQL("alter table AssetTrust add column " + COLUMN_AUTOCONTRIBUTE + " int;");

            upgraded = true;
        }

        // Reached when no step applied, for example 604 to 605; the table and all its rows are
        // dropped and rebuilt from DATABASE_CREATE.
        if (!upgraded)
        {
            database.execSQL("DROP TABLE IF EXISTS AssetTrust;");
            AssetTrustTable.onCreate(database);
        }
	}
}
