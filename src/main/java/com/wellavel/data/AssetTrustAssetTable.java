/*
 * Defines a link table that pairs asset trust ids with asset ids. The composite primary key allows
 * each pair only once. onUpgrade drops the table, with all its rows, before recreating it.
 */
package com.wellavel.data;

import android.database.sqlite.SQLiteDatabase;

public class AssetTrustAssetTable
{
    // Database table
    public static final String TABLENAME = "AssetTrustAsset";
    
    // AssetTrustAsset table columns
    public static final String COLUMN_ASSETTRUSTID = "AssetTrustID";
    public static final String COLUMN_ASSETID = "AssetID";
    
    // Database creation SQL statement
    private static final String DATABASE_CREATE = "create table AssetTrustAsset (AssetTrustID text, AssetID text, primary key (AssetTrustID, AssetID));";

	public static void onCreate(SQLiteDatabase database)
	{
		// Rows here are also removed by the delete trigger that AssetTable installs on Asset.
		database.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
	{
		database.execSQL("DROP TABLE IF EXISTS AssetTrustAsset;");
		AssetTrustAssetTable.onCreate(database);
	}
}
