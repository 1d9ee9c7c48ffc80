/*
 * Defines the Client table, with one row per ClientID holding name, unique id, form factor,
 * social-media flag, asset count, last activity and software version, and creates it. onUpgrade
 * drops the table and recreates it empty, so no client rows survive a schema version change.
 */
package com.wellavel.data;

import android.database.sqlite.SQLiteDatabase;

public class ClientTable
{
    // Database table
    public static final String   TABLENAME = "Client";
    
    // Client table columns
    public static final String   COLUMN_CLIENTID      = "ClientID";
    public static final String   COLUMN_CLIENTUNIQUEID = "ClientUniqueID";
    public static final String   COLUMN_CLIENTNAME    = "ClientName";
    public static final String   COLUMN_FORMFACTOR    = "FormFactor";
    /**
     * Declared integer not null, so every insert must set it; ClientID likewise cannot be null.
     */
    public static final String   COLUMN_ISSOCIALMEDIA   = "IsSocialMedia";
    public static final String   COLUMN_ASSETCOUNT    = "AssetCount";
    public static final String   COLUMN_LASTACTIVE    = "LastActive";
    public static final String   COLUMN_SOFTWAREVERSION = "SoftwareVersion";
    
    // Database creation SQL statement
    private static final String DATABASE_CREATE =
            "create table Client (" +
                    COLUMN_CLIENTID + " text not null, " +
                    COLUMN_CLIENTUNIQUEID + " text, " +
                    COLUMN_CLIENTNAME + " text, " +
                    COLUMN_FORMFACTOR + " text, " +
                    COLUMN_ISSOCIALMEDIA + " integer not null, " +
                    COLUMN_ASSETCOUNT + " integer, " +
                    COLUMN_LASTACTIVE + " integer, " +
                    COLUMN_SOFTWAREVERSION + " text, " +
                    "primary key (" + COLUMN_CLIENTID + "));";

	public static void onCreate(SQLiteDatabase database)
	{
		database.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
	{
        // The drop is needed first because the create statement has no IF NOT EXISTS and would
        // fail on an existing table.
        database.execSQL("DROP TABLE IF EXISTS Client;");
		ClientTable.onCreate(database);
	}
}
