/*
 * Creates the Story table, keyed by a non-null text Id with a required Updated integer, a name and
 * a document text, and rebuilds it empty on any upgrade.
 */
package com.wellavel.data;

import android.database.sqlite.SQLiteDatabase;

public class StoryTable
{
	// Database creation SQL statement
	private static final String DATABASE_CREATE =
					"create table Story (" +
									"Id text primary key not null, " +
									"Updated integer not null, " +
									"Name text, " +
									"Document text" +
									");";

	public static void onCreate(SQLiteDatabase database)
	{
		database.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
	{
        database.execSQL("DROP TABLE IF EXISTS Story;");
		StoryTable.onCreate(database);
	}
}
