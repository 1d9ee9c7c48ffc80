/*
 * Counts JPEG images on shared external storage. It queries the MediaStore images provider for ids
 * only and returns the row count of the cursor.
 */
package com.wellavel.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

public class MediaStoreBL
{
    public static int getImageCount(Context androidContext)
    {
        int ret = 0;
        try
        {
            ContentResolver CR = androidContext.getContentResolver();

            // Prepares the parameters of the query
            Uri     uri            = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String[] projection    = new String[] { MediaStore.Images.Media._ID };
            // The pattern matches paths ending in .jpg or .jpeg, and the % also lets any other
            // text between "jp" and "g" through; the size must exceed the value bound to the
            // placeholder.
            String   selection     = MediaStore.Images.Media.SIZE + " > ? and " + MediaStore.Images.Media.DATA + " like '%.jp%g'";
            // 20 * 1024 gives 20480 bytes, passed as a string because selection arguments bind as
            // text.
            String[] selectionArgs = new String[] { Integer.toString(20 * 1024) }; // only images bigger than 20K

            // Submits the query
            Cursor cursor = CR.query(uri, projection, selection, selectionArgs, null);

            // Counts items
            ret = cursor.getCount();
            cursor.close();
        }
        catch (Exception ex)
        {
            // Any exception, such as a SecurityException for a missing permission, is logged and
            // the method returns 0, so a result of 0 does not tell failure apart from having no
            // images.
            Log.e(MediaStoreBL.class.getName(), "getImageCount error", ex);
        }

        return ret;
    }
}
