/*
 * Static helpers that keep the local asset database and on-disk image cache in step with the
 * platform and the device media library. Platform assets fetched by id are upserted with a local
 * path and cache flags, and a missing full image is queued for download; library images are
 * imported by writing thumbnail and preview files, creating an asset with a random id, and storing
 * a locally added row. Every assetUpsert overload ends in the eight-argument version, which
 * resolves the original id, may refresh clients, adjusts social-album times, writes the row and
 * optionally links a trust. The client id comes from the "relivePreferences1" preferences.
 */
package com.wellavel.businessLogic;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.wellavel.ReliveApplication;
import com.wellavel.api.APIClient;
import com.wellavel.api.GetAssetListResponse;
import com.wellavel.api.PhotoAsset01;
import com.wellavel.api.PhotoContainer;
import com.wellavel.api.SocialMediaAlbum;
import com.wellavel.data.CursorHelper;
import com.wellavel.data.ReliveDatabaseAdapter;
import com.wellavel.util.ImageUtility;
import com.wellavel.util.ThumbLoaderUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

public class AssetBL
{
    /**
     * Prunes trust-linked assets: every trust asset id absent from assetIDList loses its trust
     * link, and its asset row is removed unless this client owns it. An empty assetIDList
     * therefore unlinks every trust asset.
     */
    public static void clean(Context context, ArrayList<String> assetIDList) throws Exception
    {
        ReliveDatabaseAdapter ra = ReliveDatabaseAdapter.getWriteInstance(context);
        ArrayList<String> trustAssetIDList = ra.getTrustAssetIDList();

        SharedPreferences settings = context.getSharedPreferences("relivePreferences1", Context.MODE_PRIVATE);
        // Null when the preference was never set; the null is passed on unchanged to the ownership
        // check.
        final String clientID = settings.getString("client_agent_id", null);

        // for each trustAssetID
        for( String trustAssetID : trustAssetIDList )
        {
            // if not existing in asset list
            if( ! assetIDList.contains(trustAssetID) )
            {
                // The trust link is removed first, so the asset row is checked for deletion only
                // after it is no longer referenced by this trust.
                ra.assetTrustAssetDelete(trustAssetID);

                // delete if not locally owned
                ra.assetDeleteIfNotLocallyOwned(clientID, trustAssetID);
            }
        }
    }

    /**
     * Fetches one asset from the platform and uses only the first returned entry; an empty or null
     * list leaves the database untouched.
     */
    public static void refreshAssetFromPlatform(Context context, String assetID) throws Exception
    {
        GetAssetListResponse ret = APIClient.assetGet(context,assetID);

        if(ret.Assets != null && ret.Assets.size() > 0)
        {
            ReliveDatabaseAdapter ra = ReliveDatabaseAdapter.getWriteInstance(context);

            PhotoAsset01 serverAsset = (PhotoAsset01) ret.Assets.get(0);
            boolean cachedThumb = false;
            boolean cachedFull = false;

            // A thumbnail counts as cached when its file exists under the files directory; the
            // full preview is checked under the cache directory.
            File file1k = new File(getFilename(context,serverAsset.Id, true));
            if(file1k.exists())
            {
                cachedThumb = true;
            }

            File file1m = new File(getFilename(context,serverAsset.Id, false));
            if(file1m.exists())
            {
                cachedFull = true;
            }

            String localPath = null;

            // With no thumbnail file, the thumbnail loader is queued and cachedThumb is then
            // treated as true for the upsert below.
            if(!cachedThumb)
            {
                ThumbLoaderUtility.Enqueue(context,serverAsset);
                cachedThumb = true;
            }
            // The default local path is the cached preview file, replaced below when the asset
            // came from this device.
            localPath = getFilename(context,serverAsset.Id, false);

            // assign an original ID
            SharedPreferences settings = context.getSharedPreferences("relivePreferences1", Context.MODE_PRIVATE);
            // Defaulting to an empty string keeps equals from failing on a missing id; an empty id
            // then matches only an empty OriginClientId.
            String clientID = settings.getString("client_agent_id", "");
            if( clientID.equals(serverAsset.OriginClientId) )
            {
                if( serverAsset.OriginContainer != null )
                {
                    localPath = serverAsset.OriginContainer.Path.toString();
                    if( !localPath.endsWith("/") )
                        localPath += "/";
                    localPath += serverAsset.OriginalName;
                }
            }

            // update
            assetUpsert(ra, localPath, serverAsset, cachedFull, cachedThumb);

            if(!cachedThumb)
                ra.addDownloadQueueAsset(serverAsset.Id, true);

            // The second argument false queues the full-size image rather than the thumbnail.
            if(!cachedFull)
                ra.addDownloadQueueAsset(serverAsset.Id, false);
        }
    }

    public static int getAssetCount(Context context) throws Exception
    {
        ReliveDatabaseAdapter ra = ReliveDatabaseAdapter.getReadInstance(context);
        return ra.assetsGetCount();
    }

    /**
     * True when the adapter's mismatched-id query returns at least one row; the cursor is closed
     * in finally even if reading it throws.
     */
    public static boolean isOnPlatform(Context context, String id) throws Exception
    {
        ReliveDatabaseAdapter ra = ReliveDatabaseAdapter.getReadInstance(context);

        boolean ret = false;

        Cursor dataCursor = ra.assetGetByMismatchedIds(id);
        try
        {
            boolean dataExists = dataCursor.moveToFirst();
            if( dataExists )
            {
                ret = true;
            }
        }
        finally
        {
            dataCursor.close();
        }

        return ret;
    }

    /**
     * True when the upload-queue query for this filename returns any row; the cursor is always
     * closed.
     */
    public static boolean isInUploadQueue(Context context, String filename) throws Exception
    {
        ReliveDatabaseAdapter ra = ReliveDatabaseAdapter.getReadInstance(context);

        boolean ret = false;

        Cursor dataCursor = ra.assetGetUploadQueue(filename);
        try
        {
            boolean dataExists = dataCursor.moveToFirst();
            if( dataExists )
            {
                ret = true;
            }
        }
        finally
        {
            dataCursor.close();
        }

        return ret;
    }

    /**
     * Collects column 0 of each row the inclusion query returns, in cursor order; an empty cursor
     * yields an empty list.
     */
    public static ArrayList<String> getTrustInclusionIDList(Context context, String trustID, ArrayList<PhotoAsset01> filteredAssets) throws Exception
    {
        ArrayList<String> inclusionIDList = new ArrayList<String>();

        ReliveDatabaseAdapter ra = ReliveDatabaseAdapter.getReadInstance(context);

        // get trust inclusion ids, according to filtered asset list, so we get the min to process for camera roll association
        Cursor inclusionCursor = ra.assetTrustAssetGetIncludedIDs(trustID, filteredAssets);
        try
        {
            while (inclusionCursor.moveToNext()) {
                String id = inclusionCursor.getString(0);
                inclusionIDList.add(id);
            }
        }
        finally
        {
            inclusionCursor.close();
        }

        return inclusionIDList;
    }

    /**
     * Returns null when the cache file is missing or cannot be decoded; thumbnails are decoded at
     * full size, previews are subsampled.
     */
    public static Bitmap getBitmap(Context context, String id, boolean thumb)
    {
        Bitmap b = null;

        String filename = getFilename(context,id, thumb);

        File file = new File(filename);
        if(file.exists())
        {
            if( thumb )
            {
                b = BitmapFactory.decodeFile(filename);
            }
            else
            {
                // The first pass reads only the image dimensions, without allocating pixels.
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filename, o);

                // Halves while both sides stay at least 800 after division: 3200x2400 sets
                // inSampleSize 2 (1600x1200), then 800x600 fails; a 1000x1000 image never enters
                // the loop and decodes unscaled.
                int inSampleSize = 2;
                while (o.outWidth / inSampleSize >= 800 && o.outHeight / inSampleSize >= 800)
                {
                    o.inSampleSize = inSampleSize;
                    inSampleSize *= 2;
                }

                o.inJustDecodeBounds = false;
                o.inTempStorage = new byte[4096];

                b = BitmapFactory.decodeFile(filename, o);
            }
        }

        return b;
    }

    /**
     * Writes the bitmap as JPEG at quality 75 to the id's cache path and returns that path, or
     * null on any failure, including a null bitmap.
     */
    public static String cacheBitmap(Context context, String id, boolean thumb, Bitmap b)
    {
        String filename = getFilename(context, id, thumb);

        try
        {
            FileOutputStream out = new FileOutputStream(filename);
            // The stream is closed in finally so a failed compress does not leak the file handle.
            try { b.compress(Bitmap.CompressFormat.JPEG, 75, out); } finally { out.close(); }
        }
        catch(Exception ex)
        {
            filename = null;
        }

        return filename;
    }

    /**
     * True when the adapter finds a row matching the id by either of its id lookups.
     */
    public static boolean assetRowExists(Context context, String assetID) throws Exception
    {
        ReliveDatabaseAdapter ra = ReliveDatabaseAdapter.getReadInstance(context);

        return ra.assetGetByEitherID(assetID) != null;
    }

    /**
     * Thumbnails go to the files directory with a "_thumb" suffix, previews to the cache directory
     * without it: id "abc" gives ".../files/abc_thumb.jpg" or ".../cache/abc.jpg".
     */
    public static String getFilename(Context context, String id, boolean thumb)
    {
        String filename;

        if( thumb )
            filename = context.getFilesDir() + "/" + id + (thumb ? "_thumb" : "") + ".jpg";
        else
            filename = context.getCacheDir() + "/" + id + (thumb ? "_thumb" : "") + ".jpg";

        return filename;
    }

    /**
     * Checks two sources in turn: the rebuilt origin file path, then a MediaStore row whose _ID
     * equals the OriginalID attribute.
     */
    public static boolean assetExistsLocally(Context context, PhotoAsset01 attributePhotoAsset) {
        boolean exists = false;

        // if this was probably loaded from client-side
        if( attributePhotoAsset.OriginContainer != null ) {
            try {

                // original way (usually good)
                String originPath = attributePhotoAsset.OriginContainer.Path.toString().replace("file://", "") + "/" + attributePhotoAsset.OriginalName;

                // decode path
                try {
                    // URL-decoding turns escapes such as "%20" into characters; URLDecoder also
                    // turns "+" into a space. On failure the undecoded path is kept.
                    originPath = URLDecoder.decode(originPath, "UTF-8");
                } catch (Exception ex2) {
                    Log.e(AssetBL.class.getName(), "urldecode error", ex2);
                }

                File originalFile = new File(originPath);
                if (originalFile.exists()) {
                    Log.i(AssetBL.class.getName(), "file exists " + originPath);
                    exists = true;
                } else {
                    Log.i(AssetBL.class.getName(), "file does not exist " + originPath);
                }

            } catch (Exception ex) {
                // Any error building or checking the path is logged and leaves exists false, so
                // the media store check still runs.
                Log.e(AssetBL.class.getName(), "assetExistsLocally error", ex);
            }
        }

        // no luck, see if there is a potential media store id we can use
        if( ! exists )
        {
            String[] projection = { MediaStore.Images.Media._ID };

            if( attributePhotoAsset.Attributes.containsKey("OriginalID") )
            {
                Cursor cursor = context.getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        MediaStore.Images.Media._ID + " = ?",
                        new String[]{attributePhotoAsset.Attributes.get("OriginalID")},
                        null);

                // The resolver may return a null cursor, in which case the asset counts as absent.
                if (cursor != null)
                {
                    try
                    {
                        if (cursor.moveToFirst())
                        {
                            exists = true;
                        }
                    }
                    finally
                    {
                        cursor.close();
                    }
                }
            }
        }
        return exists;
    }

    /**
     * Passing a null originalID makes the main overload derive it with getOriginalID; these forms
     * set no synchronized, size-path or locally-added flags.
     */
    public static void assetUpsert(ReliveDatabaseAdapter ra, String filename, PhotoAsset01 photoAsset) throws Exception
    {
        assetUpsert(ra, null, filename, photoAsset, null, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE);
    }

    public static void assetUpsert(ReliveDatabaseAdapter ra, String filename, PhotoAsset01 photoAsset, String trustID) throws Exception
    {
        assetUpsert(ra, null, filename, photoAsset, trustID, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE);
    }

    public static void assetUpsert(ReliveDatabaseAdapter ra, String filename, PhotoAsset01 photoAsset, boolean includeSynchronized, boolean includeSizePaths) throws Exception
    {
        assetUpsert(ra, filename, photoAsset, null, includeSynchronized, includeSizePaths);
    }

    /**
     * Derives the original id here; if it comes back null the main overload derives it again, with
     * the same null result.
     */
    public static void assetUpsert(ReliveDatabaseAdapter ra, String filename, PhotoAsset01 photoAsset, String trustID, boolean includeSynchronized, boolean includeSizePaths) throws Exception
    {
        // derive originalID
        String originalID = getOriginalID(photoAsset);

        assetUpsert(ra, originalID, filename, photoAsset, trustID, includeSynchronized, includeSizePaths, false);
    }

    public static void assetUpsert(ReliveDatabaseAdapter ra, String originalID, String filename, PhotoAsset01 photoAsset) throws Exception
    {
        assetUpsert(ra, originalID, filename, photoAsset, null, false, false, false);
    }

    public static void assetUpsert(ReliveDatabaseAdapter ra, String originalID, String filename, PhotoAsset01 photoAsset, String trustID) throws Exception
    {
        assetUpsert(ra, originalID, filename, photoAsset, trustID, false, false, false);
    }

    /**
     * Writes one asset row after resolving its original id and preparing client data, then
     * optionally links it to a trust.
     */
    public static void assetUpsert(ReliveDatabaseAdapter ra, String originalID, String filename, PhotoAsset01 photoAsset, String trustID, boolean includeSynchronized, boolean includeSizePaths, boolean locallyAdded) throws Exception
    {
        // original id
        String assetOriginalID = originalID;

        // An explicit originalID wins; only null falls back to the id derived from the asset.
        if(assetOriginalID == null)
            assetOriginalID = getOriginalID(photoAsset);

        // if the asset belongs to the current user but its origin client is unknown
        if( photoAsset.OwnerId != null && photoAsset.OriginClientId != null && photoAsset.OwnerId.equals(ReliveApplication.UserID) ) {
            // Only for assets owned by the signed-in user: an unknown origin client triggers one
            // client-list refresh before the row is written.
            if( ! ClientBL.isClientKnown(photoAsset.OriginClientId) )
            {
                // refresh attempt
                ClientBL.refreshClients(ra.getContext());
            }
        }

        // if from a social agent, take the album's creation time as time taken
        if( ClientBL.isClientSocialAgent(ra,photoAsset.OriginClientId) && photoAsset.OriginContainer != null )
        {
            // Overwrites TimeTaken on the passed asset object itself, so callers see the album's
            // creation time afterward.
            if(photoAsset.OriginContainer instanceof SocialMediaAlbum)
            {
                if( ((SocialMediaAlbum)photoAsset.OriginContainer).TimeCreated != null )
                {
                    photoAsset.TimeTaken = ((SocialMediaAlbum) photoAsset.OriginContainer).TimeCreated;
                }
            }
        }

        // create or update asset
        ra.assetUpsert(assetOriginalID, filename, photoAsset, includeSynchronized, includeSizePaths, locallyAdded);

        // associate
        if( trustID != null )
        {
            // The trust link is written after the asset row and keyed by the asset's Id.
            ra.assetTrustAssetUpsert(trustID, photoAsset.Id);
        }
    }

    public static void assetUpdateId(ReliveDatabaseAdapter ra, String lookupID, String replacePhotoAssetID)
    {
        ra.assetUpdateId(lookupID, replacePhotoAssetID);
    }

    private static String getOriginalID(PhotoAsset01 photoAsset)
    {
        String originalID;

        if( photoAsset.OriginContainer != null && photoAsset.OriginContainer.Path != null && photoAsset.OriginalName != null )
        {
            originalID = photoAsset.OriginContainer.Path.toString().replace("file://","") + "/" + photoAsset.OriginalName;

            // decode path
            try
            {
                // If decoding fails the undecoded path is still returned.
                originalID = URLDecoder.decode(originalID, "UTF-8");
            }
            catch(Exception ex2)
            {
                Log.e(AssetBL.class.getName(), "urldecode error", ex2);
            }
        }
        else if( photoAsset.Attributes != null && photoAsset.Attributes.containsKey("OriginalID") )
        {
            originalID = photoAsset.Attributes.get("OriginalID");
        }
        else
        {
            originalID = null;
        }

        return originalID;
    }

    /**
     * Falls back from TimeTaken to TimeDiscovered to the epoch, so assets with no date sort as the
     * oldest.
     */
    public static Date getBestDate(PhotoAsset01 asset)
    {
        Date bestDate;

        if(asset.TimeTaken != null)
        {
            bestDate = asset.TimeTaken;
        }
        else if(asset.TimeDiscovered != null)
        {
            bestDate = asset.TimeDiscovered;
        }
        else
        {
            bestDate = new Date(0);
        }
        return bestDate;
    }

    public static PhotoAsset01 importAssetFromLibrary(Context context, CursorHelper cursor) throws Exception
    {
        SharedPreferences settings = context.getSharedPreferences("relivePreferences1", Context.MODE_PRIVATE);
        ReliveDatabaseAdapter ra = ReliveDatabaseAdapter.getWriteInstance(context);

        return importAssetFromLibrary(context,
                cursor.getLong(MediaStore.Images.ImageColumns._ID),
                cursor.getString(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME),
                cursor.getLong(MediaStore.Images.ImageColumns.DATE_TAKEN),
                cursor.getString(MediaStore.Images.ImageColumns.DATA),
                Uri.parse("file://" + cursor.getString(MediaStore.Images.ImageColumns.DATA)),
                false);
    }

    /**
     * Returns the new asset, or for an already imported file either the stored asset when reload
     * is set or null.
     */
    public static PhotoAsset01 importAssetFromLibrary(Context context, long thumbID, String bucketDisplayName, long dateTaken, String filename, Uri systemUri, boolean reload) throws Exception
    {
        SharedPreferences settings = context.getSharedPreferences("relivePreferences1", Context.MODE_PRIVATE);
        ReliveDatabaseAdapter ra = ReliveDatabaseAdapter.getWriteInstance(context);

        PhotoAsset01 returnAsset = null;

        // The file path itself serves as the original id, so each path is imported at most once.
        if( ! ra.assetOriginalIDExists(filename) )
        {
            PhotoAsset01 photoAsset = new PhotoAsset01();
            // The random id also keys the thumbnail and preview cache files.
            photoAsset.Id = UUID.randomUUID().toString();

            // derive thumb
            Bitmap b = null;

            // get exif information
            int rotation = 0;
            try
            {
                ExifInterface e = new ExifInterface(filename);
                // The orientation tag defaults to 0 when absent or unreadable and is passed to the
                // image helpers as the rotation value.
                rotation = e.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            }
            catch(Exception exEXIF)
            {
                Log.e(AssetBL.class.getName(), "exif error", exEXIF);
            }

            int thumbDim = 150;

            // try thumb
            try
            {
                // derive thumb bitmap
                b = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), thumbID, MediaStore.Images.Thumbnails.MINI_KIND, null);
                b = ImageUtility.createThumb(b, thumbDim, rotation);
            }
            catch(Exception ex)
            {
                // keep whatever was retrieved so far
            }

            // if no big enough thumb retrieved
            if( b == null )
            {
                // Decodes straight from the original file when the media store path produced no
                // bitmap.
                b = ImageUtility.createBitmap(filename, null, thumbDim, thumbDim, rotation);
            }

            // create preview
            try
            {
                // The 900-pixel preview is written to the cache directory and recycled at once; a
                // failure only logs and leaves no preview file.
                int previewDim = 900;
                Bitmap preview = ImageUtility.createBitmap(filename, null, previewDim, previewDim, rotation);
                cacheBitmap(context, photoAsset.Id, false, preview);
                preview.recycle();
            }
            catch(Exception exPreview)
            {
                Log.e(AssetBL.class.getName(), "create preview error", exPreview);
            }

            // Null when the thumbnail could not be written, and that null is stored as the s1Kpx
            // path.
            String filenameThumb = cacheBitmap(context, photoAsset.Id, true, b);

            // dateTaken is read as milliseconds since the epoch.
            Date takenTime = new Date(dateTaken);

            photoAsset.OriginClientId = settings.getString("client_agent_id", null);
            photoAsset.SizePaths = new HashMap<String,String>();
            // s1Mpx points at the original through its system URI, s1Kpx at the cached thumbnail
            // file.
            photoAsset.SizePaths.put("s1Mpx", systemUri.toString());
            photoAsset.SizePaths.put("s1Kpx", filenameThumb);
            photoAsset.TimeTaken = takenTime;

            // derive origin container
            {
                String containerPath = systemUri.toString();
                containerPath = containerPath.substring(0, containerPath.length() - systemUri.getLastPathSegment().length() - 1);

                photoAsset.OriginContainer = new PhotoContainer();
                photoAsset.OriginContainer.Path = Uri.parse(containerPath);
                photoAsset.OriginContainer.Name = bucketDisplayName;
            }

            // insert into database
            boolean setSynchronized = true;
            boolean setSizePaths = true;
            boolean setLocallyAdded = true;
            // Passes the file path as the original id and the URI string as filename, with the
            // synchronized, size-path and locally-added flags all true.
            assetUpsert(ra, filename, systemUri.toString(), photoAsset, null, setSynchronized, setSizePaths, setLocallyAdded);

            // touch event
            ReliveApplication.ResetEventAutoContribute.set();

            returnAsset = photoAsset;
        }
        else
        {
            // Without reload an already imported file returns null, letting callers tell new
            // imports apart.
            if( reload )
            {
                returnAsset = ra.assetGetByOriginalID(filename);
            }
        }
        return returnAsset;
    }
}
