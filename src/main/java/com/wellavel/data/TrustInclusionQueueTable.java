/*
 * Creates the TrustInclusionQueue table, which records an asset id, an asset trust id, an include
 * flag stored as an integer, and the time each entry was added. The table has no primary key or
 * index, so the same asset and trust pair can be queued more than once. onUpgrade drops all
 * entries and recreates the table.
 */
package com.wellavel.data;

import android.database.sqlite.SQLiteDatabase;

public class TrustInclusionQueueTable
{
    public static final String TABLE_NAME = "TrustInclusionQueue";
    public static final String COLUMN_ASSETID = "AssetID";
    public static final String COLUMN_ASSETTRUSTID = "AssetTrustID";
    public static final String COLUMN_INCLUDE = "Include";
    public static final String COLUMN_TIMEADDED = "TimeAdded";

    public static void onCreate(SQLiteDatabase database)
    {
        database.execSQL("create table " + TABLE_NAME + " (" +
                COLUMN_ASSETID        + " text, " +
                COLUMN_ASSETTRUSTID   + " text, " +
                COLUMN_INCLUDE        + " integer, " + // boolean value
                COLUMN_TIMEADDED      + " integer" +
                ");");
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        database.execSQL("DROP table IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }
}
