/*
 * Wraps an Android Cursor so callers read columns by name instead of by index. getColumnIndex
 * resolves each name once and caches the index in a HashMap for every later read. Callers advance
 * with moveToNext, read values from the current row and call close when done, which closes the
 * wrapped cursor.
 */
package com.wellavel.data;

import android.database.Cursor;

import java.util.Date;
import java.util.HashMap;

public class CursorHelper
{
    public CursorHelper(Cursor cursor)
    {
        _cursor    = cursor;
        _columnTable = new HashMap<String, Integer>();
    }

    public boolean moveToNext()
    {
        return _cursor.moveToNext();
    }

    public String getString(String columnName)
    {
        return _cursor.getString(this.getColumnIndex(columnName));
    }

    public int getInt(String columnName)
    {
        return _cursor.getInt(this.getColumnIndex(columnName));
    }

    public long getLong(String columnName)
    {
        return _cursor.getLong(this.getColumnIndex(columnName));
    }

    public double getDouble(String columnName)
    {
        return _cursor.getDouble(this.getColumnIndex(columnName));
    }

    public Date getDate(String columnName)
    {
        // Reads the column as a long and treats it as milliseconds since the epoch.
        return new Date(_cursor.getLong(this.getColumnIndex(columnName)));
    }

    // Caches column indexes by name
    private int getColumnIndex(String columnName)
    {
        int index;
        if (_columnTable.containsKey(columnName))
        {
            // The cache belongs to this wrapper, and a cursor's column layout is the same on every
            // row, so a cached index stays valid across moveToNext calls.
            index = _columnTable.get(columnName);
        }
        else
        {
            // A name the cursor lacks yields -1, which is cached as well, so every later read with
            // that name passes -1 to the cursor.
            index = _cursor.getColumnIndex( columnName);
            _columnTable.put(columnName, index);
        }
        return index;
    }

    public void close()
    {
        _cursor.close();
    }

    private Cursor      _cursor      = null;
    private HashMap<String, Integer> _columnTable = null;
}
