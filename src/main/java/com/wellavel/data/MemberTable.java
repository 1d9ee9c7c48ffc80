/*
 * Defines the SQLite Member table, which holds one row per MemberID with an optional name, plus
 * the create and upgrade hooks that a database helper calls.
 */
package com.wellavel.data;

import android.database.sqlite.SQLiteDatabase;

public class MemberTable
{
    public static final String TABLENAME = "Member";
    public static final String COLUMN_MEMBERID = "MemberID";
    public static final String COLUMN_MEMBERNAME = "MemberName";
    /**
     * One name per member id; memberUpsert replaces the row of a known id.
     */
    private static final String DATABASE_CREATE = String.format("create table %s (%s text not null, %s text, primary key (%s));", TABLENAME, COLUMN_MEMBERID, COLUMN_MEMBERNAME, COLUMN_MEMBERID);

    public static void onCreate(SQLiteDatabase database)
	{
		database.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
	{
        // Any version change drops the table with all its rows, then recreates it empty.
        database.execSQL("DROP TABLE IF EXISTS " + TABLENAME + ";");
		onCreate(database);
	}
}
