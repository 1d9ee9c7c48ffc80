/*
 * Stores and reads one user's local SQLite data: photo assets, asset trusts and their asset links,
 * members, stories as JSON, client devices, and queues for uploads, downloads, trust inclusion
 * changes and story shares. Callers get an adapter only from getReadInstance or getWriteInstance,
 * which cache one read and one write adapter and replace them when ReliveApplication.UserID
 * changes. Every method works through the single SQLiteDatabase handle the constructor opened, so
 * transaction calls must go begin, setTransactionSuccessful, end on the same adapter. Asset
 * lookups select twelve columns in one fixed order and hand the cursor to cursorToAsset, which
 * reads them by position. Methods that return a Cursor leave closing it to the caller; the others
 * close their cursors themselves.
 */
package com.wellavel.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.wellavel.ReliveApplication;
import com.wellavel.api.APIClient;
import com.wellavel.api.AssetTrust;
import com.wellavel.api.ClientAgent;
import com.wellavel.api.DeviceClientAgent;
import com.wellavel.api.PhotoAsset01;
import com.wellavel.api.PhotoContainer;
import com.wellavel.api.Story;
import com.wellavel.api.TimeTakenWindowAssetTrustFilter;
import com.wellavel.businessLogic.AssetBL;
import com.wellavel.util.ThreadUtility;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

public class ReliveDatabaseAdapter
{
	/**
	 * Names shared by the download queue insert, select and delete statements further down; every
	 * other table and column in this class is written as a literal string.
	 */
	public static final String TABLE_DOWNLOADQUEUE = "DownloadQueue";
	public static final String COLUMN_DOWNLOADQUEUE_ASSETID = "AssetID";
	public static final String COLUMN_DOWNLOADQUEUE_ISTHUMB = "IsThumb";

	/**
	 * Story table names: Document holds the whole story serialized as JSON, and Updated holds its
	 * time in milliseconds, which orders every story read.
	 */
	public static final String TABLE_STORY = "Story";
	public static final String COLUMN_STORY_ID = "Id";
	public static final String COLUMN_STORY_NAME = "Name";
	public static final String COLUMN_STORY_DOCUMENT = "Document";
	public static final String COLUMN_STORY_UPDATED = "Updated";

	private static final String _instanceLock = "ReliveDatabaseAdapterLock";
	private static ReliveDatabaseAdapter _instance = null;
	/**
	 * The cached adapters, one opened writable and one readable; each is rebuilt by its get method
	 * when the user it was opened for no longer matches ReliveApplication.UserID.
	 */
	private static ReliveDatabaseAdapter _reliveDatabaseAdapterWrite;
	private static ReliveDatabaseAdapter _reliveDatabaseAdapterRead;
	/**
	 * The user each cached adapter was opened for, compared with ReliveApplication.UserID on every
	 * get call.
	 */
	private static String _userIDRead = "";
	private static String _userIDWrite = "";

	/**
	 * The helper is built for one user ID; _database is the one handle every method below runs its
	 * statements on.
	 */
	private ReliveDatabaseHelper _reliveDatabaseHelper;
	private SQLiteDatabase _database;
	private Context _context;

	/**
	 * Both constructors are private, so instances come only from the two synchronized get methods.
	 */
	private ReliveDatabaseAdapter()
	{
	}
	
	/**
	 * Opens the user's database as writable or readable, retrying on failure: each failed attempt
	 * sleeps, counts and logs, and after ten failures the constructor throws. Example: attempts
	 * one to three fail and the fourth succeeds, so tryCount is 3 when break leaves the loop and
	 * the check after it passes.
	 */
	private ReliveDatabaseAdapter(Context context,String userID,boolean writable) throws Exception
	{
		// A null user ID is rejected before any helper or handle is created.
		if (userID == null)
		{
			throw new Exception("UserID was null");
		}

		_reliveDatabaseHelper=new ReliveDatabaseHelper(context,userID);
				
		_context=context;

        int tryCount=0;

        //retry up to 10 times, waiting 250ms between attempts
        while(tryCount < 10)
        {
            try
            {
                if (writable)
                {
                    _database=_reliveDatabaseHelper.getWritableDatabase();
                }
                else
                {
                    _database=_reliveDatabaseHelper.getReadableDatabase();
                }

                // Leaving through break keeps tryCount below 10, which is how the check after the
                // loop tells a success from running out of attempts.
                break;
            }
            catch (Exception ex)
            {
                ThreadUtility.sleep(250);
                tryCount++;

                Log.e(getClass().getName(), "error getting database handle",ex);
            }
        }

		// Only ten consecutive failures bring tryCount to 10, since any success breaks out first.
		if (tryCount >= 10)
		{
			throw new Exception("unable to get database handle");
		}
	}
	
	/**
	 * Synchronized on the class so two threads cannot both see a missing or stale adapter and open
	 * two read handles. A new adapter replaces the cached one when none exists or the user
	 * changed; the replaced adapter is not closed here.
	 */
	public static synchronized ReliveDatabaseAdapter getReadInstance(Context context) throws Exception
	{
		//if there isn't already a singleton instance or it is for another user then create it
		if (_reliveDatabaseAdapterRead==null || _userIDRead==null || _userIDRead.equals(ReliveApplication.UserID)==false)
		{
			_userIDRead=ReliveApplication.UserID;

			_reliveDatabaseAdapterRead=new ReliveDatabaseAdapter(context, ReliveApplication.UserID, false);
		}

		return _reliveDatabaseAdapterRead;
	}

	/**
	 * The writable counterpart of getReadInstance with the same caching rule; inserts, updates,
	 * deletes and transactions go through this instance.
	 */
	public static synchronized ReliveDatabaseAdapter getWriteInstance(Context context) throws Exception
	{
		//if there isn't already a singleton instance or it is for another user then create it
		if (_reliveDatabaseAdapterWrite==null || _userIDWrite==null || _userIDWrite.equals(ReliveApplication.UserID)==false)
		{
			_userIDWrite=ReliveApplication.UserID;

			_reliveDatabaseAdapterWrite=new ReliveDatabaseAdapter(context, ReliveApplication.UserID, true);
		}

		return _reliveDatabaseAdapterWrite;
	}
	
	public Context getContext()
	{
		return _context;
	}
	
	/**
	 * Transaction wrappers on the single handle; on Android, work is committed by endTransaction
	 * only if setTransactionSuccessful was called after beginTransaction, otherwise it is rolled
	 * back.
	 */
	public void beginTransaction()
	{
		_database.beginTransaction();
	}

	public void setTransactionSuccessful()
	{
		_database.setTransactionSuccessful();
	}
	
	/**
	 * Checking inTransaction first lets callers call this from a finally block even when
	 * beginTransaction never ran or the transaction already ended.
	 */
	public void endTransaction()
	{
		if (_database.inTransaction())
		{
			_database.endTransaction();
		}
	}

	/**
	 * The static caches keep referring to this adapter after close; the get methods only build a
	 * new one when the user ID changes.
	 */
	public void close()
	{
		_database.close();
	}

	/**
	 * True when any Asset row carries this OriginalID; only whether a first row exists is checked.
	 */
	public boolean assetOriginalIDExists(String originalID)
	{
		Cursor cursor=_database.query(
			"Asset",                                                    //query table
	       	new String[] {"AssetID"},                                   //select list
	       	"OriginalID = ?",                                           //where predicate
	       	new String[] {originalID},                                  //where arguments
	       	null,                                                       //group by
	       	null,                                                       //having
	       	null                                                        //order by
	    );
		
		// The finally block closes the cursor on both the true and the false return.
		try
		{
			if (cursor.moveToFirst())
			{
				return true;
			}

			return false;
		}
		finally
		{
			cursor.close();
		}
	}

	//finds records with the given Id whose local Id differs or is missing
	public Cursor assetGetByMismatchedIds(String assetId)
	{
		// The extra "is null" test is needed because in SQL "AssetIDLocal != ?" is never true when
		// AssetIDLocal is null, so such rows would be missed. The caller closes the returned
		// cursor.
		return _database.query(
			"Asset",                                                          //query table
	       	new String[] {"AssetID","AssetIDLocal"},                          //select list
	       	"AssetID = ? and (AssetIDLocal != ? or AssetIDLocal is null)",    //where predicate
	       	new String[] {assetId,assetId},                                   //where arguments
	       	null,                                                             //group by
	       	null,                                                             //having
	       	null                                                              //order by
	    );
	}

	//find assets meeting the criteria for adding to the trust that aren't already in the trust.
	public Cursor assetGetByAutoContribute(String originClientId,String assetTrustID,long timeBegin,long timeEnd)
	{
		// Expands to: select a.AssetID from Asset a where a.OriginClientId = ? and a.TimeTaken >=
		// ? and a.TimeTaken <= ? and a.AssetID not in (select AssetID from AssetTrustAsset where
		// AssetTrustID = ?). Both time bounds are inclusive, so with timeBegin 1000 and timeEnd
		// 2000 assets taken at exactly 1000 or 2000 are returned.
		String query=String.format
		(
		    "select a.%s from %s a where a.%s = ? and a.%s >= ? and a.%s <= ? and a.%s not in (select %s from %s where %s = ?)",
			"AssetID",
			"Asset",
			"OriginClientId",
			"TimeTaken",
			"TimeTaken",
			"AssetID",
			"AssetID",
			"AssetTrustAsset",
			"AssetTrustID"
		);

		Log.d(getClass().getName(),query);

		// The arguments must stay in placeholder order: client, begin, end, trust. The caller
		// closes the returned cursor.
		return _database.rawQuery
		(
		    query, 
			new String[] {originClientId,Long.toString(timeBegin),Long.toString(timeEnd),assetTrustID }
		);
	}

	/**
	 * One row per UploadQueue entry for this asset, so an empty cursor means the asset is not
	 * queued; the caller closes it.
	 */
	public Cursor assetGetUploadQueue(String assetId)
	{
		return _database.query(
			"UploadQueue",                                                    //query table
	       	new String[] {"AssetID"},                                         //select list
	       	"AssetID = ?",                                                    //where predicate
	       	new String[] {assetId},                                           //where arguments
	       	null,                                                             //group by
	       	null,                                                             //having
	       	null                                                              //order by
	    );
	}

    /**
     * Matches the asset by its AssetID or by its AssetIDLocal, so either ID finds it; if the two
     * IDs match different rows, only the first row returned is mapped.
     */
    public PhotoAsset01 assetGetByEitherID(String assetID)
    {
        // The column order must match the positions cursorToAsset reads, from 0 for AssetID to 11
        // for Longitude.
        String[] colNames=new String[]{
                "AssetID",
                "Path",
                "TimeTaken",
                "TimeAdded",
                "UrlThumb",
                "Url",
                "OriginClientId",
                "OriginContainerPath",
                "OriginContainerName",
                "OwnerID",
                "Latitude",
                "Longitude",
        };

        Cursor cursor=_database.query(
                "Asset",                                                    //query table
                colNames,                                                   //select list
                "AssetID = ? or AssetIDLocal = ?",                          //where predicate
                new String[] {assetID,assetID},                             //where arguments
                null,                                                       //group by
                null,                                                       //having
                null                                                        //order by
        );

        try
        {
            // No matching row gives null rather than an empty asset.
            if (cursor.moveToFirst()==false)
            {
                return null;
            }

            return cursorToAsset(cursor);
        }
        finally
        {
            cursor.close();
        }
    }

	/**
	 * Same mapping as assetGetByEitherID, matched on OriginalID instead; null when no row matches.
	 */
	public PhotoAsset01 assetGetByOriginalID(String originalId)
	{
		String[] colNames=new String[]{
			"AssetID",
			"Path",
			"TimeTaken",
			"TimeAdded",
			"UrlThumb",
			"Url",
			"OriginClientId",
			"OriginContainerPath",
			"OriginContainerName",
			"OwnerID",
			"Latitude",
			"Longitude",
		};
		
		Cursor cursor=_database.query(
			"Asset",                                                    //query table
	       	colNames,                                                   //select list
	       	"OriginalID = ?",                                           //where predicate
	       	new String[] {originalId},                                  //where arguments
	       	null,                                                       //group by
	       	null,                                                       //having
	       	null                                                        //order by
	    );
		
		try
		{
			if (cursor.moveToFirst()==false)
			{
				return null;
			}

			return cursorToAsset(cursor);
		}
		finally
		{
			cursor.close();
		}
	}
	
	/**
	 * Same mapping again, matched on Filename; only the first matching row is returned, null when
	 * none.
	 */
	public PhotoAsset01 assetGetByFilename(String filename)
	{
		String[] colNames=new String[]{
			"AssetID",
			"Path",
			"TimeTaken",
			"TimeAdded",
			"UrlThumb",
			"Url",
			"OriginClientId",
			"OriginContainerPath",
			"OriginContainerName",
			"OwnerID",
		    "Latitude",
            "Longitude",
		};
		
		Cursor cursor=_database.query(
			"Asset",                                                    //query table
	       	colNames,                                                   //select list
	       	"Filename = ?",                                             //where predicate
	       	new String[] {filename},                                    //where arguments
	       	null,                                                       //group by
	       	null,                                                       //having
	       	null                                                        //order by
	    );
		
		try
		{
			if (cursor.moveToFirst()==false)
			{
				return null;
			}

			return cursorToAsset(cursor);
		}
		finally
		{
			cursor.close();
		}
	}

	/**
	 * Builds the AssetTrust row from the server object: MemberCount is the size of Members, or 0
	 * when Members is null; Created and ShareFilters must be non-null.
	 */
	public void assetTrustUpsert(AssetTrust assetTrust)
	{
		ContentValues contentValues=new ContentValues();
		contentValues.put("AssetTrustID", assetTrust.Id);
		contentValues.put("OwnerID", assetTrust.OwnerId);
		contentValues.put("OwnerName", assetTrust.OwnerName);
		contentValues.put("Name", assetTrust.Name);
		contentValues.put("Key", assetTrust.Key);
		
		if (assetTrust.Members != null)
		{
			contentValues.put("MemberCount", assetTrust.Members.size());
		}
		else
		{
			contentValues.put("MemberCount", 0);
		}
		
		contentValues.put("CreateDate", assetTrust.Created.getTime());

		// Only the first TimeTakenWindowAssetTrustFilter sets TimeBegin and TimeEnd, because of
		// the break; with no such filter neither column is put, so an update keeps the stored
		// window and an insert leaves them to the table's defaults.
		for (int x=0; x < assetTrust.ShareFilters.size(); x++)
		{
			if (assetTrust.ShareFilters.get(x) instanceof TimeTakenWindowAssetTrustFilter)
			{
				TimeTakenWindowAssetTrustFilter timeTakenWindowAssetTrustFilter=(TimeTakenWindowAssetTrustFilter)assetTrust.ShareFilters.get(x);
				contentValues.put("TimeBegin", timeTakenWindowAssetTrustFilter.MinDate.getTime());
				contentValues.put("TimeEnd", timeTakenWindowAssetTrustFilter.MaxDate.getTime());
				break;
			}
		}

		// An existing row is updated in place, so the columns not put here, Hidden and
		// AutoContribute, keep the user's choice; a new trust is inserted.
		if (_database.update("AssetTrust", contentValues, "AssetTrustID = ?", new String[] { assetTrust.Id }) == 0)
		{
			_database.insert("AssetTrust", null, contentValues);
		}
	}
	
	/**
	 * Removes the trust row only; its AssetTrustAsset links are removed separately by
	 * assetTrustAssetDeleteByAssetTrustID.
	 */
	public void assetTrustDelete(String assetTrustId)
	{
		_database.delete(
			"AssetTrust",
			"AssetTrustID = ?",
			new String[]{assetTrustId} 
    	);		
	}

	/**
	 * The asset row is removed only when it came from another client; a row with this ID whose
	 * OriginClientId equals clientAgentId is kept, and so is one whose OriginClientId is null,
	 * since "!=" against null is not true.
	 */
	public void assetDeleteIfNotLocallyOwned(String clientAgentId,String assetId)
	{
		_database.delete(
			"Asset",
			"OriginClientId != ? and AssetID = ?",
			new String[]{clientAgentId,assetId}
    	);
	}

	/**
	 * Unlinks the asset from every trust; the two-argument overload below unlinks it from one
	 * trust only.
	 */
	public void assetTrustAssetDelete(String assetId)
	{
		_database.delete(
			"AssetTrustAsset",
			"AssetID = ?",
			new String[]{assetId}
    	);
	}

	public void assetTrustAssetDeleteByAssetTrustID(String assetTrustId)
	{
		_database.delete(
			"AssetTrustAsset",
			"AssetTrustID = ?",
			new String[]{assetTrustId}
    	);
	}

	public void assetTrustAssetDelete(String assetTrustId,String assetId)
	{
		_database.delete(
			"AssetTrustAsset",
            "AssetTrustID = ? and AssetID = ?",
			new String[]{assetTrustId,assetId}
    	);
	}

	/**
	 * Selects AssetTrustID once per link row, so a trust linked to three assets appears three
	 * times in the list; no links gives an empty list.
	 */
	public ArrayList<String> getTrustAssetIDList()
	{
		Cursor cursor=_database.query
		(
			"AssetTrustAsset",                 //query table
			new String[] {"AssetTrustID"},     //select list
            null,                              //where predicate
			null,                              //where arguments
			null,                              //group by
			null,                              //having
			null                               //order by
		);

		ArrayList<String> listID=new ArrayList<String>();

		try
		{
			while(cursor.moveToNext())
			{
				listID.add(cursor.getString(0));
			}
		}
		finally
		{
			cursor.close();
		}

		return listID;
	}
	
	/**
	 * With mine set, returns trusts owned by the user_id stored in preferences that have at least
	 * one member; otherwise returns every trust.
	 */
	public ArrayList<String> assetTrustGetKeyList(boolean mine)
	{
		Cursor cursor;
		
		SharedPreferences settings=_context.getSharedPreferences("relivePreferences1", Context.MODE_PRIVATE);

		if (mine)
		{
			cursor=_database.query
				(
					"AssetTrust",                                   //query table
					new String[] {"AssetTrustID"},                  //select list
					"OwnerID = ? and MemberCount > 0",              //where predicate
					new String[] {settings.getString("user_id", null)},     //where arguments
					null,        //group by
					null,        //having
					null         //order by
				);
		}
		else
		{
			// In SQLite, nulls sort lowest, so with "desc" trusts that have no TimeBegin come
			// last.
			cursor=_database.query
				(
					"AssetTrust",                                   //query table
					new String[] {"AssetTrustID"},                  //select list
					null,      //where predicate
					null,      //where arguments
					null,      //group by
					null,      //having
					"TimeBegin desc"         //order by
				);
		}

		ArrayList<String> listID=new ArrayList<String>();

		try
		{
			while(cursor.moveToNext())
			{
				listID.add(cursor.getString(0));
			}
		}
		finally
		{
			cursor.close();
		}

		return listID;
	}

	/**
	 * Counts link rows across all trusts, so an asset in two trusts counts twice; count(*) always
	 * yields one row, so the 0 branch is not reached in practice.
	 */
	public int assetTrustGetAssetCount()
	{
		Cursor cursor=_database.rawQuery("select count(*) from AssetTrustAsset", null);

		try
		{
			if (cursor.moveToFirst())
			{
				return cursor.getInt(0);
			}

			return 0;
		}
		finally
		{
			cursor.close();
		}
	}
	
	/**
	 * Filename of the first row with this AssetID, or null when there is none.
	 */
	public String assetGetFilename(String assetId)
	{
		Cursor cursor=_database.query(
			"Asset",                                                          //query table
	       	new String[] {"Filename"},                                        //select list
	       	"AssetID = ?",                                                    //where predicate
	       	new String[] {assetId},                                           //where arguments
	       	null,                                                             //group by
	       	null,                                                             //having
	       	null                                                              //order by
	    );
		
		try
		{
			if (cursor.moveToFirst()==false)
			{
				return null;
			}
			
			return cursor.getString(0);
		}
		finally
		{
			cursor.close();
		}
	}
	
	/**
	 * count(*) always returns exactly one row, so the result of moveToFirst is not checked before
	 * reading column 0.
	 */
	public int assetsGetCount()
	{
		Cursor cursor=_database.rawQuery("select count(*) from Asset", null);

		try
		{
			cursor.moveToFirst();
		
			return cursor.getInt(0);
		}
		finally
		{
			cursor.close();	
		}			
	}

	/**
	 * Passing a null ID removes the ID filter, so all trusts are returned, subject to showAll.
	 */
	public Cursor assetTrustsGet(boolean showAll)
	{
		return assetTrustsGet(null,showAll);
	}

	/**
	 * Starting from "where 0 = 0" lets each filter below be appended as " and ..." without
	 * tracking whether it is the first.
	 */
	public Cursor assetTrustsGet(String assetTrustID,boolean showAll)
	{
		String where="where 0 = 0";

		// The ID is written into the SQL text with each single quote doubled, so O'Brien becomes
		// 'O''Brien' and stays one string literal.
		if (assetTrustID != null)
		{
			where+=String.format
			(
				" and at.%s = '%s'",
				"AssetTrustID",
				assetTrustID.replace("'","''")
			);
		}

		// Unless showAll is set, rows with Hidden = 1 are dropped; the "is null" test keeps rows
		// whose Hidden was never set, since null != 1 is not true.
		if (showAll==false)
		{
			where+=String.format
			(
				" and (at.%s != %s or at.%s is null)",
				"Hidden",
				1,
				"Hidden"
			);
		}

		//order asset trusts by the beginning of their time window
		String query=String.format("select at.%s, at.%s, ifnull(c.Count, 0), at.%s, at.%s, at.%s, at.%s, at.%s, at.%s ,at.%s from %s at left outer join (select %s, count(*) as Count from %s group by %s) c on at.%s = c.%s %s order by %s desc",
			"AssetTrustID",
			"Name",
			"MemberCount",
			"CreateDate",
			"TimeBegin",
			"TimeEnd",
			"OwnerName",
			"OwnerID",
			"AutoContribute",
			"AssetTrust",
			"AssetTrustID",
			"AssetTrustAsset",
			"AssetTrustID",
			"AssetTrustID",
			"AssetTrustID",
			where,
			"TimeBegin"
		);
		
		// The caller reads the columns by position and closes the cursor.
		return _database.rawQuery(query, null);
	}

	/**
	 * Setting Hidden to 1 makes assetTrustsGet(false) skip the trust; assetTrustUpsert never puts
	 * Hidden, so a later sync of the same trust keeps it hidden.
	 */
	public void assetTrustHide(String assetTrustId)
	{
		ContentValues contentValues=new ContentValues();
		contentValues.put("Hidden",1);

		_database.update
		(
			"AssetTrust", 
			contentValues,
			"AssetTrustID = ?",
			new String[] { assetTrustId }
        );
	}

	/**
	 * Stored as 1 or 0 and, like Hidden, left untouched by assetTrustUpsert.
	 */
	public void assetTrustSetAutoContribute(String assetTrustId,boolean autoContribute)
	{
		ContentValues contentValues=new ContentValues();
		contentValues.put("AutoContribute",(autoContribute ? 1 : 0));

		_database.update
		(
			"AssetTrust",
			contentValues,
			"AssetTrustID = ?",
			new String[] { assetTrustId }
		);
	}

	/**
	 * Uses replace rather than insert, so a row that conflicts on a unique key of AssetTrustAsset
	 * is swapped out instead of the insert failing.
	 */
	public void assetTrustAssetUpsert(String assetTrustId,String assetId)
	{
		ContentValues contentValues = new ContentValues();
		contentValues.put("AssetTrustID",assetTrustId);
		contentValues.put("AssetID",assetId);

		_database.replace("AssetTrustAsset",null,contentValues);
	}

	public void debug()
    {
    }

	/**
	 * Moves every link row from one asset ID to another; trustInclusionQueueUpdateAssetID and
	 * assetUpdateId rename the same ID in TrustInclusionQueue and Asset.
	 */
	public void assetTrustAssetUpdateAssetID(String assetIDOriginal,String assetID)
	{
		ContentValues contentValues=new ContentValues();
		contentValues.put("AssetID",assetID);

		_database.update
		(
			"AssetTrustAsset", 
		    contentValues,
			"AssetID = ?",
			new String[] { assetIDOriginal }
        );
	}

	/**
	 * Writes one asset row with replace, so a row conflicting on a unique key of Asset is
	 * overwritten in full; columns not put here end up at their table defaults in the new row.
	 */
	public void assetUpsert(String originalID,String filename,PhotoAsset01 asset,boolean isSynchronized,boolean isThumbed,boolean isLocal)
	{
		ContentValues contentValues=new ContentValues();

		contentValues.put("Filename",filename);

        // Path is written as its string form, or as an explicit null when missing.
        if (asset.Path != null)
        {
            contentValues.put("Path",asset.Path.toString());
        }
        else
        {
            contentValues.putNull("Path");
        }

		contentValues.put("AssetID",asset.Id);
		contentValues.put("OriginClientId",asset.OriginClientId);
		// Url takes the s1Mpx size; SizePaths must be non-null, and a missing key stores null.
		contentValues.put("Url",asset.SizePaths.get("s1Mpx"));
		
		// The thumbnail prefers the s2Kpx size; cursorToAsset later reads UrlThumb back under the
		// s1Kpx key, whichever size was stored.
		if (asset.SizePaths.containsKey("s2Kpx"))
		{
			contentValues.put("UrlThumb",asset.SizePaths.get("s2Kpx"));
		}
		else
		{
			//fall back to the smaller size when the larger thumbnail is missing
			contentValues.put("UrlThumb",asset.SizePaths.get("s1Kpx"));			
		}
		
		// TimeTaken comes from AssetBL.getBestDate; TimeAdded is the current time, so replacing an
		// existing asset also resets its TimeAdded.
		contentValues.put("TimeTaken",AssetBL.getBestDate(asset).getTime());
		contentValues.put("TimeAdded",System.currentTimeMillis());
		contentValues.put("OriginalID",originalID);
		// The flags are stored as the strings "1" and "0"; getTopAssets binds "1" when filtering
		// on IsThumbed.
		contentValues.put("IsSynchronized",isSynchronized ? "1" : "0");
		contentValues.put("IsThumbed",isThumbed ? "1" : "0");

		// The container columns are written only when a Name is present, and then
		// OriginContainer.Path must be non-null.
		if (asset.OriginContainer != null && asset.OriginContainer.Name != null)
		{
			contentValues.put("OriginContainerPath",asset.OriginContainer.Path.toString());
			contentValues.put("OriginContainerName",asset.OriginContainer.Name);
		}
		
		// A local asset gets AssetIDLocal equal to its own ID; trustInclusionQueueGetNext and
		// storyShareQueueGetNext compare AssetID with AssetIDLocal, so this equality affects what
		// they return.
		if (isLocal)
		{
			contentValues.put("AssetIDLocal",asset.Id);
		}
		else
		{
			//if the asset came from this device check to see if there is already a record we can link to
			SharedPreferences settings = _context.getSharedPreferences("relivePreferences1", Context.MODE_PRIVATE);
			// The stored client_agent_id identifies this device; asset.OriginClientId must be
			// non-null for the equals call below.
			String originClientId=settings.getString("client_agent_id", null);
			
			if (asset.OriginClientId.equals(originClientId))
			{
				// Looks for a row from this device with the same filename and, if found, carries
				// the first row's AssetIDLocal over to the new row.
				Cursor cursor=_database.query(
					"Asset",                                                    //query table
					new String[]{ "AssetIDLocal" },                             //select list
			       	"OriginClientId = ? and Filename = ?",                      //where predicate
			       	new String[] { originClientId,filename },                   //where arguments
			       	null,                                                       //group by
			       	null,                                                       //having
					null                                                        //order by
			    );
				
				try
				{
					if (cursor.moveToFirst())
					{
						contentValues.put("AssetIDLocal",cursor.getString(0));
					}
				}
				catch(Exception ex)
				{
					//ignored, the record keeps a null local ID
				}
				finally
				{
					cursor.close();
				}
			}
		}
		
		// Owner and taken location are written for every asset, local or not.
		contentValues.put("OwnerID",asset.OwnerId);
		contentValues.put("Latitude",asset.TakenLatitude);
		contentValues.put("Longitude",asset.TakenLongitude);

		_database.replace("Asset", null, contentValues);
	}

	//replaces the id of an asset from this device identified by its filename
	public void assetUpdateId(String filename,String id)
	{
		// Every Asset row with this filename and this device's client_agent_id gets the new
		// AssetID, not only the first.
		SharedPreferences settings = _context.getSharedPreferences("relivePreferences1", Context.MODE_PRIVATE);
		
		ContentValues contentValues=new ContentValues();
		contentValues.put("AssetID",id);

		debug();

		_database.update(
			"Asset",
			contentValues,
            "Filename = ? and OriginClientId = ?",                                                  //where predicate
            new String[] { filename, settings.getString("client_agent_id", null) }                  //where arguments
		);

		debug();
	}

	/**
	 * Counts rows through the cursor's row count; a null originClientId counts every asset.
	 */
	public int getAssetCount(String originClientId)
	{
		Cursor cursor;

		if (originClientId != null)
		{
			cursor=_database.query(
				"Asset",
		       	new String[]{ "Filename" },
		       	"OriginClientId = ?",
		       	new String[]{originClientId},
		       	null,
		       	null,
				null
		    );
		}
		else
		{
			cursor=_database.query(
		       	"Asset",
		       	new String[]{ "Filename" },
		       	null,
		       	null,
		       	null,
		       	null,
                null
		    );	
		}
		
		try
		{
			return cursor.getCount();
		}
		finally
		{
			cursor.close();			
		}
	}
	
	/**
	 * Convenience overload with no album, trust or date filter.
	 */
	public ArrayList<PhotoAsset01> getAssets(String originClientId,String order)
	{
		return getAssets(originClientId,null,null,null,null,order);
	}

	public ArrayList<PhotoAsset01> getTopAssets(int top,String originClientId)
	{
		return getTopAssets(top,originClientId,null);
	}

	/**
	 * With originClientId "_events_", containerName is treated as a trust ID and assets come from
	 * the AssetTrustAsset join; otherwise the Asset table is filtered by thumbed state, client and
	 * album. At most top rows are returned.
	 */
	public ArrayList<PhotoAsset01> getTopAssets(int top,String originClientId,String containerName)
	{
		ArrayList<PhotoAsset01> listAsset=new ArrayList<PhotoAsset01>();
				
		Cursor cursor;
		
		if (originClientId != null && originClientId.equals("_events_"))
		{
			if (containerName==null)
			{
				// Every trust-linked asset, oldest first; an asset linked to two trusts appears
				// twice because of the join.
				cursor=_database.rawQuery(
						"select a.AssetID, a.Path, a.TimeTaken, a.TimeAdded, a.UrlThumb, a.Url, a.OriginClientId, a.OriginContainerPath, a.OriginContainerName, a.OwnerID, a.Latitude, a.Longitude" +
						" from Asset a" +
						" join AssetTrustAsset ata on a.AssetID = ata.AssetID" +
						" order by TimeTaken asc" + 
						" limit "+Integer.toString(top),
						null
						);				
			}
			else
			{
				// Assets linked to the trust given in containerName, newest first.
				cursor=_database.rawQuery(
						"select a.AssetID, a.Path, a.TimeTaken, a.TimeAdded, a.UrlThumb, a.Url, a.OriginClientId, a.OriginContainerPath, a.OriginContainerName, a.OwnerID, a.Latitude, a.Longitude" +
						" from Asset a" +
						" join AssetTrustAsset ata on a.AssetID = ata.AssetID" +
						" where ata.AssetTrustID = ?" +
						" order by TimeTaken desc" + 
						" limit "+Integer.toString(top), 
						new String[]{containerName}
				);
			}
		}
		else
		{
			//only assets marked as thumbed are returned
			String where;
			// The where text and its arguments are built together so each placeholder lines up
			// with one argument.
			String[] whereArgs;

			if (originClientId != null)
			{
				if (containerName==null)
				{
					where="IsThumbed = ? and OriginClientId = ?";
					whereArgs=new String[] { "1",originClientId };
				}
				else
				{
					where="IsThumbed = ? and OriginClientId = ? and OriginContainerName = ?";
					whereArgs=new String[] { "1",originClientId,containerName };					
				}
			}
			else
			{
				if (containerName==null)
				{
					where="IsThumbed = ?";
					whereArgs=new String[] { "1" };					
				}
				else
				{
					where="IsThumbed = ? and OriginContainerName = ? and TimeTaken = 0";
					whereArgs=new String[] { "1",containerName };					
				}				
			}

			// The last argument is the row limit, so top caps the result the same way "limit" does
			// in the raw queries above.
			cursor=_database.query(
				"Asset",                                                                 //query table
		       	new String[] {
					"AssetID",
					"Path",
					"TimeTaken",
					"TimeAdded",
					"UrlThumb",
					"Url",
					"OriginClientId",
					"OriginContainerPath",
					"OriginContainerName",
                    "OwnerID",
                    "Latitude",
                    "Longitude",
				},                                                                       //select list
		       	where,                                                                   //where predicate
		       	whereArgs,                                                               //where arguments
		       	null,                                                                    //group by
		       	null,                                                                    //having
		       	"TimeTaken desc",                                                        //order by
				Integer.toString(top)
		    );
		}

		// Every row is mapped with cursorToAsset, so both query shapes select the same twelve
		// columns in the same order.
		try
		{
			while(cursor.moveToNext())
			{
				listAsset.add(cursorToAsset(cursor));
			}
		}
		finally
		{
			cursor.close();
		}		

		return listAsset;		
	}		
	
	/**
	 * Without a trust ID, the optional filters are joined with " and " and inlined into the SQL;
	 * with none set, where stays empty and every asset is returned. Example: client "c1" and
	 * dateBegin 1000 give "OriginClientId = 'c1' and TimeTaken >= 1000".
	 */
	public ArrayList<PhotoAsset01> getAssets(String originClientId,String albumName,String assetTrustID,Date dateBegin,Date dateEnd,String order)
	{
		ArrayList<PhotoAsset01> listAsset=new ArrayList<PhotoAsset01>();
		Cursor cursor;
		
        if (assetTrustID==null)
        {
            String where="";

            if (originClientId != null)
            {
                if (where.length() != 0)
                {
                    where+=" and ";
                }

                where+="OriginClientId = " + "'"+originClientId.replace("'","''")+"'";
            }

            if (albumName != null)
            {
                if (where.length()!=0)
                {
                    where+=" and ";
                }

                where+="OriginContainerName = " + "'"+albumName.replace("'","''")+"'";
            }

            if (dateBegin != null)
            {
                if (where.length()!=0)
                {
                    where+=" and ";
                }

                where+="TimeTaken >= " + dateBegin.getTime();
            }

            if (dateEnd != null)
            {
                if (where.length()!=0)
                {
                    where+=" and ";
                }

                where+="TimeTaken <= " + dateEnd.getTime();
            }

            // order is appended after "TimeTaken " as given, so callers pass a direction such as
            // "desc".
            cursor=_database.query(
                "Asset",                                                                 //query table
                new String[] {
                    "AssetID",
                    "Path",
                    "TimeTaken",
                    "TimeAdded",
                    "UrlThumb",
                    "Url",
                    "OriginClientId",
                    "OriginContainerPath",
                    "OriginContainerName",
                    "OwnerID",
                    "Latitude",
                    "Longitude",
                },                                                                       //select list
                where,                                                                   //where predicate
                null,                                                                    //where arguments
                null,                                                                    //group by
                null,                                                                    //having
                "TimeTaken " + order
            );
        }
        else
        {
            // With a trust ID, the client, album and date arguments are ignored; only assets
            // linked to that trust are returned, ordered by TimeTaken in the given direction.
            String query=String.format
            (
                "select a.%s, a.%s, a.%s, a.%s, a.%s, a.%s, a.%s, a.%s, a.%s, a.%s, a.%s, a.%s " +
                "from %s a " +
                "join %s ata on a.%s = ata.%s " +
                "where ata.%s = ? " +
                "order by a.%s " + order,
                "AssetID",
                "Path",
                "TimeTaken",
                "TimeAdded",
                "UrlThumb",
                "Url",
                "OriginClientId",
                "OriginContainerPath",
                "OriginContainerName",
                "OwnerID",
                "Latitude",
                "Longitude",
                "Asset",
                "AssetTrustAsset",
                "AssetID",
                "AssetID",
                "AssetTrustID",
                "TimeTaken"
            );

            cursor=_database.rawQuery
            (
                query,
                new String[]{assetTrustID}
            );
        }

		APIClient.getGson();
		
		try
		{
			while(cursor.moveToNext())
			{
				listAsset.add(cursorToAsset(cursor));
			}
		}
		finally
		{
			cursor.close();
		}		

		return listAsset;		
	}
	
	/**
	 * Queues one download of either the thumbnail or the full image; TimeAdded orders entries of
	 * equal Priority, and Priority is not put here.
	 */
	public void addDownloadQueueAsset(String assetId,boolean thumb)
	{
		ContentValues contentValues=new ContentValues();
		contentValues.put(COLUMN_DOWNLOADQUEUE_ASSETID,assetId);
		contentValues.put(COLUMN_DOWNLOADQUEUE_ISTHUMB, (thumb ? 1 : 0));
		contentValues.put("TimeAdded",System.currentTimeMillis());
		
		_database.insert(
			TABLE_DOWNLOADQUEUE,
			null,
			contentValues
    	);
	}

	public Cursor getNextDownloadQueueAsset()
	{
        // Up to 100 entries, lowest Priority value first and then oldest TimeAdded. Columns: 0
        // AssetID, 1 TimeTaken, 2 UrlThumb, 3 Url, 4 IsThumb. Entries without a matching Asset row
        // are left out by the join.
        String query=String.format
        (
            "select a.%s, a.%s, a.%s, a.%s, dq.%s " +
            "from %s a " +
            "join %s dq on a.%s = dq.%s " +
            "order by dq.%s asc, dq.%s asc limit 100",
                "AssetID",
				"TimeTaken",
				"UrlThumb",
				"Url",
                COLUMN_DOWNLOADQUEUE_ISTHUMB,
				"Asset",
                TABLE_DOWNLOADQUEUE,
                "AssetID",
                COLUMN_DOWNLOADQUEUE_ASSETID,
                "Priority",
                "TimeAdded"
        );

		return _database.rawQuery(query, null);
	}
	
	/**
	 * Removes only the entry for this asset and this kind, so a queued thumbnail and a queued full
	 * image are deleted separately.
	 */
	public void deleteDownloadQueueAsset(String assetId,boolean isThumb)
	{
		_database.delete(
			TABLE_DOWNLOADQUEUE,                                        //query table
	       	COLUMN_DOWNLOADQUEUE_ASSETID + " = ? and " + COLUMN_DOWNLOADQUEUE_ISTHUMB + " = ?",      //where predicate
	       	new String[] {assetId,isThumb ? "1" : "0"}                  //where arguments
		);
	}

	/**
	 * Deletes many entries in one statement with one placeholder per ID. Example: full [a, b] and
	 * thumb [c] give "(AssetID in (?,?) and IsThumb = 0) or (AssetID in (?) and IsThumb = 1)" with
	 * arguments a, b, c.
	 */
	public void deleteDownloadQueueAsset(ArrayList<String> listAssetIDFull,ArrayList<String> listAssetIDThumb)
	{
		int i;
		// Each placeholder after the first takes two characters, hence size times two as the
		// starting capacity.
		StringBuilder sbFullArgs=new StringBuilder(listAssetIDFull.size()*2);
		StringBuilder sbThumbArgs=new StringBuilder(listAssetIDThumb.size()*2);

		for(i=0; i< listAssetIDFull.size(); i++)
		{
			if (sbFullArgs.length()==0)
			{
				sbFullArgs.append("?");
			}
			else
			{
				sbFullArgs.append(",?");
			}
		}

		for(i=0; i< listAssetIDThumb.size(); i++)
		{
			if (sbThumbArgs.length()==0)
			{
				sbThumbArgs.append("?");
			}
			else
			{
				sbThumbArgs.append(",?");
			}
		}

		String statement;

		// When only one list has IDs only its clause is used; when both are empty the thumb clause
		// reads "in ()", which SQLite takes as an empty list, so nothing is deleted.
		if (listAssetIDFull.size() > 0 && listAssetIDThumb.size() > 0)
		{
			statement="("+COLUMN_DOWNLOADQUEUE_ASSETID+" in ("+sbFullArgs.toString()+") and "+COLUMN_DOWNLOADQUEUE_ISTHUMB+" = 0) or " +
					  "("+COLUMN_DOWNLOADQUEUE_ASSETID+" in ("+sbThumbArgs.toString()+") and "+COLUMN_DOWNLOADQUEUE_ISTHUMB+" = 1)";
		}
		else
		{
			if (listAssetIDFull.size() > 0)
			{
				statement="("+COLUMN_DOWNLOADQUEUE_ASSETID+" in ("+sbFullArgs.toString()+") and "+COLUMN_DOWNLOADQUEUE_ISTHUMB+" = 0)";
			}
			else
			{
				statement="("+COLUMN_DOWNLOADQUEUE_ASSETID+" in ("+sbThumbArgs.toString()+") and "+COLUMN_DOWNLOADQUEUE_ISTHUMB+" = 1)";
			}
		}

		// Full IDs come first and thumbnail IDs second, matching the order of the placeholders in
		// the statement.
		ArrayList<String> listAssetID=new ArrayList<String>();
		listAssetID.addAll(listAssetIDFull);
		listAssetID.addAll(listAssetIDThumb);

		_database.delete(
			TABLE_DOWNLOADQUEUE,                                         //query table
			statement,                                                   //where predicate
			listAssetID.toArray(new String[listAssetID.size()])          //where arguments
		);
	}

	/**
	 * New uploads start at Priority 0; uploadQueueAssetIncreasePriority raises an entry to 1, and
	 * getNextUploadQueueAsset takes higher Priority first.
	 */
	public void addUploadQueueAsset(String assetId,String bucket,String trustID)
	{
		ContentValues contentValues=new ContentValues();
		contentValues.put("AssetID",assetId);
		contentValues.put("Bucket",bucket);
		contentValues.put("Priority",0);
		contentValues.put("TimeAdded",System.currentTimeMillis());
		contentValues.put("AssetTrustID",trustID);
		
		_database.insert(
			"UploadQueue",
			null,
			contentValues
    	);
	}

	/**
	 * Queues a change to an asset's trust membership, Include 1 to add and 0 to remove, handled in
	 * TimeAdded order.
	 */
	public void trustInclusionEnqueue(String assetID,String assetTrustID,boolean include)
	{
		ContentValues contentValues=new ContentValues();
		contentValues.put("AssetID",assetID);
		contentValues.put("AssetTrustID",assetTrustID);
		contentValues.put("Include",include ? 1 : 0);
		contentValues.put("TimeAdded",System.currentTimeMillis());

		_database.insert("TrustInclusionQueue", null, contentValues);
	}

	public Cursor trustInclusionQueueGetNext()
	{
		// Returns the oldest entry, with columns AssetID, AssetTrustID and Include. An entry is
		// held back while its asset's AssetID still equals AssetIDLocal, and entries with no Asset
		// row are never returned because of the join.
		String query=String.format
		(
			"select tiq.%s, tiq.%s, tiq.%s from %s a join %s tiq on a.%s = tiq.%s where a.%s != a.%s or AssetIDLocal is null order by tiq.%s asc limit 1",
			"AssetID",
			"AssetTrustID",
			"Include",
			"Asset",
			"TrustInclusionQueue",
			"AssetID",
			"AssetID",
			"AssetID",
			"AssetIDLocal",
			"TimeAdded"
    	);

		return _database.rawQuery(query, null);
	}

	/**
	 * All three values must match, so an include and a removal queued for the same asset and trust
	 * are separate entries.
	 */
	public void trustInclusionQueueDelete(String assetID,String assetTrustID,boolean include)
	{
		_database.delete(
            "TrustInclusionQueue",
			String.format("%s = ? and %s = ? and %s = ?",
					"AssetID",
					"AssetTrustID",
					"Include"
			),
	       	new String[]{assetID,assetTrustID,include ? "1" : "0"}
        );
	}

	/**
	 * Renames the asset ID in queued entries, in step with assetTrustAssetUpdateAssetID for the
	 * link table.
	 */
	public void trustInclusionQueueUpdateAssetID(String assetIDOriginal,String assetID)
	{
		ContentValues contentValues=new ContentValues();
		contentValues.put("AssetID",assetID);

		_database.update(
			"TrustInclusionQueue",
	       	contentValues,
	       	"AssetID = ?",
	       	new String[]{assetIDOriginal}
        );
	}

	/**
	 * Returns which of the given assets are linked to the trust. The trust ID is the first
	 * parameter and the asset IDs follow in list order, matching the placeholders; an empty list
	 * makes "in ()" and returns no rows.
	 */
	public Cursor assetTrustAssetGetIncludedIDs(String assetTrustID,ArrayList<PhotoAsset01> listAsset)
	{
		int i;
		StringBuilder sb=new StringBuilder(listAsset.size()*30);

		ArrayList<String> parameters=new ArrayList<String>();
		parameters.add(assetTrustID);

		for(i=0; i< listAsset.size(); i++)
		{
			parameters.add(listAsset.get(i).Id);

			if (sb.length()==0)
			{
				sb.append("?");
			}
			else
			{
				sb.append(",?");
			}
		}

		String query=String.format
		(
			"select a.%s " +
			"from %s a " +
			"join %s ata on a.%s = ata.%s " +
			"where ata.%s = ? " +
			"and a.%s in (%s)",
			"AssetID",
			"Asset",
			"AssetTrustAsset",
			"AssetID",
			"AssetID",
			"AssetTrustID",
			"AssetID",
			sb.toString()
		);

		return _database.rawQuery(query,parameters.toArray(new String[parameters.size()]));
	}

	//sets the upload priority of the asset to 1
	public void uploadQueueAssetIncreasePriority(String assetId)
	{
		ContentValues contentValues=new ContentValues();
		// Applies to every UploadQueue entry for the asset.
		contentValues.put("Priority",1);
		
		_database.update(
			"UploadQueue",
			contentValues,
	       	"AssetID = ?",
			new String[]{ assetId }
    	);
	}
	
	public Cursor getNextUploadQueueAsset()
	{
        // Starting from "0 = 0" lets each optional filter be appended with " and ".
        String whereClause="0 = 0";

        SharedPreferences settingsApp=_context.getSharedPreferences("relivePreferences1", Context.MODE_PRIVATE);

        // With new uploads turned off, only assets taken at or before launch_date are offered;
        // with old uploads turned off, only those at or after it. Example: launch_date 5000 and
        // new uploads off give "0 = 0 and a.TimeTaken <= 5000"; with both off only TimeTaken
        // exactly 5000 matches.
        if (settingsApp.getBoolean("upload_images_new",true)==false)
        {
            whereClause+=String.format(" and a.%s <= %d","TimeTaken",settingsApp.getLong("launch_date",0));
        }

        if (settingsApp.getBoolean("upload_images_old",true)==false)
        {
            whereClause+=String.format(" and a.%s >= %d","TimeTaken",settingsApp.getLong("launch_date",0));
        }

        // The inner join skips uploads whose Asset row is gone. One row per call, raised Priority
        // first and then oldest TimeAdded. Columns: 0 AssetID, 1 Filename, 2 OriginalID, 3
        // TimeTaken, 4 Bucket, 5 AssetTrustID.
        String query=String.format
        (
                "select a.%s, a.%s, a.%s, a.%s, uq.%s, uq.%s " +
                "from %s a " +
                "join %s uq on a.%s = uq.%s " +
                "where %s " +
                "order by uq.%s desc, uq.%s asc limit 1",
                "AssetID",
                "Filename",
                "OriginalID",
                "TimeTaken",
                "Bucket",
                "AssetTrustID",
                "Asset",
                "UploadQueue",
                "AssetID",
                "AssetID",
                whereClause,
                "Priority",
                "TimeAdded"
        );

        return _database.rawQuery(query,null);
	}
	
	/**
	 * Removes every queue entry for the asset.
	 */
	public void deleteUploadQueueAsset(String assetId)
	{
		_database.delete(
			"UploadQueue",                          //query table
	       	"AssetID = ?",                          //where predicate
			new String[]{ assetId }                 //where arguments
		);
	}

	/**
	 * Removes every queue entry added for the trust.
	 */
	public void deleteUploadQueueAssets(String trustID)
	{
		_database.delete(
			"UploadQueue",                          //query table
			"AssetTrustID = ?",                     //where predicate
			new String[]{ trustID }                 //where arguments
		);
	}
	
	/**
	 * Removes only the Asset row; its queue and link rows are left to the other delete methods.
	 */
	public void deleteAsset(String assetId)
	{
		_database.delete(
			"Asset",                                //query table
	       	"AssetID = ?",                          //where predicate
			new String[]{ assetId }                 //where arguments
		);
	}
	
	/**
	 * Maps the row at the cursor's current position by column index, so every query passed in must
	 * select AssetID, Path, TimeTaken, TimeAdded, UrlThumb, Url, OriginClientId,
	 * OriginContainerPath, OriginContainerName, OwnerID, Latitude, Longitude in that order.
	 */
	private PhotoAsset01 cursorToAsset(Cursor cursor)
	{
		PhotoAsset01 asset=new PhotoAsset01();
		asset.Id=cursor.getString(0);
		
		if (cursor.isNull(1)==false)
		{
			asset.Path=Uri.parse(cursor.getString(1));
		}

		asset.TimeTaken=new Date(cursor.getLong(2));
		asset.TimeAdded=new Date(cursor.getLong(3));
		asset.SizePaths=new HashMap<String,String>();
		// UrlThumb goes under s1Kpx and Url under s1Mpx, so an s2Kpx thumbnail written by
		// assetUpsert comes back under the s1Kpx key.
		asset.SizePaths.put("s1Kpx",cursor.getString(4));
		asset.SizePaths.put("s1Mpx",cursor.getString(5));
		asset.OriginClientId=cursor.getString(6);
		
		// A container is created only when its path or its name is stored, so assets with neither
		// keep a null OriginContainer.
		if (cursor.isNull(7)==false || cursor.isNull(8)==false)
		{
			asset.OriginContainer=new PhotoContainer();

			if (cursor.isNull(7)==false)
			{
				asset.OriginContainer.Path=Uri.parse(cursor.getString(7));
			}

			if (cursor.isNull(8)==false)
			{
				asset.OriginContainer.Name=cursor.getString(8);
			}
		}
		
		asset.OwnerId=cursor.getString(9);
        asset.TakenLatitude=cursor.getDouble(10);
        asset.TakenLongitude=cursor.getDouble(11);

		return asset;
	}

	/**
	 * The member's name, or null when the ID is unknown.
	 */
	public String memberGetName(String memberId)
	{
		Cursor cursor=_database.query(
			"Member",                           //query table
	       	new String[]{ "MemberName" },       //select list
	       	"MemberID = ?",                     //where predicate
			new String[]{ memberId },           //where arguments
			null,                               //group by
		    null,                               //having
		    null                                //order by
		);
		
		try
		{
			if (cursor.moveToFirst())
			{
				return cursor.getString(0);
			}
			
			return null;
		}
		finally
		{
			cursor.close();
		}
	}

	/**
	 * replace writes the whole row, so a member conflicting on a unique key of Member gets its
	 * name overwritten.
	 */
	public void memberUpsert(String memberId,String name)
	{
		ContentValues contentValues=new ContentValues();
		contentValues.put("MemberID",memberId);
		contentValues.put("MemberName",name);

		_database.replace("Member", null, contentValues );		
	}
	
	/**
	 * Updated must be non-null; its milliseconds order storiesGet and storyGet.
	 */
	public void storyUpsert(Story info)
	{
		ContentValues contentValues=new ContentValues();
		contentValues.put(COLUMN_STORY_ID,info.Id);
		contentValues.put(COLUMN_STORY_UPDATED,info.Updated.getTime());
		contentValues.put(COLUMN_STORY_NAME,info.Name);
		// Each \\/ in the Gson output becomes \/ before storing, so dates keep their \/Date(ms)\/
		// form; other escaped backslashes are stored as Gson wrote them.
		contentValues.put(COLUMN_STORY_DOCUMENT,APIClient.getGson().toJson(info,Story.class).replace("\\\\/","\\/"));

		_database.replace(TABLE_STORY, null, contentValues);
	}
	
	/**
	 * Newest Updated first; each Document is parsed with the shared Gson from APIClient, the same
	 * one storyUpsert serialized with.
	 */
	public ArrayList<Story> storiesGet()
	{
		ArrayList<Story> stories=new ArrayList<Story>();
		Gson gson=APIClient.getGson();

		Cursor cursor=_database.query
		(
			TABLE_STORY,                                          //query table
			new String[] {COLUMN_STORY_DOCUMENT},                 //select list
			null,                                                 //where predicate
			null,                                                 //where arguments
			null,                                                 //group by
			null,                                                 //having
			COLUMN_STORY_UPDATED+" desc"                          //order by
		);
		
		try
		{
			while(cursor.moveToNext())
			{
				//the story is stored as json, so it is parsed when read from the database
				stories.add(gson.fromJson(cursor.getString(0),Story.class));
			}
		}
		finally
		{
			cursor.close();
		}
		
		return stories;
	}

	/**
	 * The loop returns on its first row, so this gives the first matching story, or null when none
	 * matches.
	 */
	public Story storyGet(String storyId)
	{
		ArrayList<Story> stories=new ArrayList<Story>();
		Gson gson=APIClient.getGson();

		Cursor cursor=_database.query
		(
			TABLE_STORY,                                          //query table
			new String[] {COLUMN_STORY_DOCUMENT},                 //select list
			COLUMN_STORY_ID+" = ?",                               //where predicate
			new String [] { storyId },                            //where arguments
			null,                                                 //group by
			null,                                                 //having
			COLUMN_STORY_UPDATED+" desc"                          //order by
		);

		try
		{
			while(cursor.moveToNext())
			{
				//the story is stored as json, so it is parsed when read from the database
				return gson.fromJson(cursor.getString(0),Story.class);
			}
		}
		finally
		{
			cursor.close();
		}

		return null;
	}

	/**
	 * Links an asset to a share request by the request's UUID string; storyShareQueueGetNext uses
	 * these rows to wait for the assets.
	 */
	public void storyShareAssetQueueInsert(UUID storyShareQueueID,String assetID)
	{
		ContentValues contentValues=new ContentValues();
		contentValues.put("StoryShareQueueID",storyShareQueueID.toString());
		contentValues.put("AssetID",assetID);

		_database.insert(
			"StoryShareAssetQueue",
			null,
			contentValues
		);
	}

	/**
	 * One row per share request, timestamped with CreateDate so the oldest ready request is sent
	 * first.
	 */
	public void storyShareQueueInsert(UUID storyShareQueueID,String storySaveRequest,String storyShareRequest)
	{
		ContentValues contentValues=new ContentValues();
		contentValues.put("StoryShareQueueID",storyShareQueueID.toString());
		contentValues.put("CreateDate",new Date().getTime());
		contentValues.put("StorySaveRequest",storySaveRequest);
		contentValues.put("StoryShareRequest",storyShareRequest);

		_database.insert(
			"StoryShareQueue",
			null,
			contentValues
		);
	}

	public String storyShareQueueGetNext()
	{
		// gets the oldest share request with no save request or whose assets are all uploaded and processed
		String query=String.format
		(
			"select\n"+
			"\tssq.%s\n"+
			"from\n"+
			"\t%s ssq\n"+
			"\tleft outer join\n"+
			"\t(\n"+
			"\t\tselect\n"+
			"\t\t\tssaq.%s,\n"+
			"\t\t\tifnull(count(*), 0) as UploadQueueCount\n"+
			"\t\tfrom\n"+
			"\t\t\t%s uq\n"+
			"\t\t\tjoin %s ssaq on uq.%s = ssaq.%s\n"+
			"\t\tgroup by\n"+
			"\t\t\tssaq.%s\n"+
			"\t) qc on ssq.%s = qc.%s\n"+
			"\tleft outer join\n"+
			"\t(\n"+
			"\t\tselect\n"+
			"\t\t\tssaq.%s,\n"+
			"\t\t\tifnull(count(*), 0) as UnprocessedCount\n"+
			"\t\tfrom\n"+
			"\t\t\t%s a\n"+
			"\t\t\tjoin %s ssaq on a.%s = ssaq.%s\n"+
			"\t\twhere\n"+
			"\t\t\ta.%s is not null\n"+
			"\t\t\tand a.%s = a.%s\n"+
			"\t\t\t\n"+
			"\t\tgroup by\n"+
			"\t\t\tssaq.%s\n"+
			"\t) pc on ssq.%s = pc.%s\n"+
			"where\n"+
			"\t%s is null\n"+
			"\tor\n"+
			"\t(\t\n"+
			"\t\tifnull(qc.UploadQueueCount, 0) = 0\n"+
			"\t\tand ifnull(pc.UnprocessedCount, 0) = 0\n"+
			"\t)\n"+
			"order by\n"+
			"\tssq.%s asc\n"+
			"limit 1",

			"StoryShareQueueID",
			"StoryShareQueue",
			"StoryShareQueueID",
			"UploadQueue",
			"StoryShareAssetQueue",
			"AssetID",
			"AssetID",
			"StoryShareQueueID",
			"StoryShareQueueID",
			"StoryShareQueueID",
			"StoryShareQueueID",
			"Asset",
			"StoryShareAssetQueue",
			"AssetID",
			"AssetID",
			"AssetIDLocal",
			"AssetIDLocal",
			"AssetID",
			"StoryShareQueueID",
			"StoryShareQueueID",
			"StoryShareQueueID",
			"StorySaveRequest",
			"CreateDate"
		);

		// Returns the request ID, or null when none is ready.
		Cursor cursor=_database.rawQuery(query, null);

		try
		{
			if (cursor.moveToNext())
			{
				return cursor.getString(0);
			}

			return null;
		}
		finally
		{
			cursor.close();
		}
	}

	/**
	 * Columns: 0 StorySaveRequest, 1 StoryShareRequest; the caller closes the cursor.
	 */
	public Cursor storyShareQueueGet(String storyShareQueueID)
	{
		return _database.query
		(
			"StoryShareQueue",                                                  //query table
			new String[] {"StorySaveRequest","StoryShareRequest"},              //select list
			"StoryShareQueueID = ?",                                            //where predicate
			new String []{ storyShareQueueID },                                 //where arguments
			null,                                                               //group by
			null,                                                               //having
			null                                                                //order by
		);
	}

	/**
	 * Removes only the share request row; StoryShareAssetQueue rows with the same ID are not
	 * touched here.
	 */
	public void storyShareQueueDelete(String storyShareQueueID)
	{
		_database.delete
		(
			"StoryShareQueue",
			"StoryShareQueueID = ?",
			new String[] { storyShareQueueID }
		);
	}

	/**
	 * DeviceClientAgent fields are written only for device clients. IsSocialMedia is 1 when Type
	 * equals "SocialClientAgent"; Type and LastActive must be non-null.
	 */
	public void clientUpsert(ClientAgent client)
	{
		ContentValues contentValues=new ContentValues();

		contentValues.put("ClientID",client.Id);
		
		if (client instanceof DeviceClientAgent)
		{
			contentValues.put("ClientUniqueID",((DeviceClientAgent)client).DeviceId);
			contentValues.put("FormFactor",((DeviceClientAgent)client).DeviceFormFactor);
			contentValues.put("SoftwareVersion",((DeviceClientAgent)client).SoftwareVersion);
		}

		contentValues.put("ClientName",client.Name);
				
		if (client.Type.equals("SocialClientAgent"))
		{
			contentValues.put("IsSocialMedia",1);
		}
		else
		{
			contentValues.put("IsSocialMedia",0);				
		}
		
		// The stored AssetCount is read back before the replace and written again, so replacing
		// the row keeps it; a new client gets 0.
		contentValues.put("AssetCount",clientGetAssetCount(client.Id));
		contentValues.put("LastActive",client.LastActive.getTime());
		
		_database.replace("Client", null, contentValues);		
	}
	
	public Cursor getClients()
	{
		// The caller closes the cursor; the trailing null is the row limit, so every client is
		// returned.
		return _database.query(
			"Client",                                         //query table
			new String[]{ "FormFactor","IsSocialMedia" },     //select list
			null,                                     //where predicate
			null,                                     //where arguments
			null,                                     //group by
			null,                                     //having
			null,                                     //order by
			null
		);		
	}
	
	/**
	 * Sets only AssetCount; no row changes if the ID is unknown.
	 */
	public void clientUpdateAssetCount(String id,int count)
	{
		ContentValues contentValues=new ContentValues();
		contentValues.put("AssetCount",count);
		
		_database.update("Client",contentValues,"ClientID = ?",new String[]{ id });						
	}

	/**
	 * Falls back to returning the ID itself when no client row has a name for it.
	 */
	public String clientGetName(String id)
	{
		Cursor cursor=_database.query(
			"Client",                                 //query table
			new String[]{ "ClientName" },             //select list
			"ClientID = ?",                           //where predicate
			new String[]{ id },                       //where arguments
			null,                                     //group by
			null,                                     //having
			null                                      //order by
		);		
		
		try
		{
			if (cursor.moveToNext())
			{
				return cursor.getString(0);
			}
			
			return id;
		}
		finally
		{
			cursor.close();
		}
	}
	
	/**
	 * True when at least one client is marked as social media.
	 */
	public boolean clientSocialAgentExists()
	{
		Cursor cursor=_database.query(
			"Client",                                                //query table
			new String[]{ "IsSocialMedia" },                         //select list
			"IsSocialMedia = 1",                                     //where predicate
			null,                                                    //where arguments
			null,                                                    //group by
			null,                                                    //having
			null                                                     //order by
		);		
		
		try
		{
			return cursor.moveToFirst();
		}
		finally
		{
			cursor.close();
		}
	}
	
	/**
	 * Only LastActive and SoftwareVersion are filled in; the other fields stay at their defaults,
	 * and null is returned when the ID is unknown.
	 */
	public DeviceClientAgent clientGet(String id)
	{
		Cursor cursor=_database.query(
			"Client",                                                 //query table
			new String[]{ "LastActive","SoftwareVersion" },           //select list
			"ClientID = ?",                                           //where predicate
			new String[]{ id },                                       //where arguments
			null,                                     //group by
			null,                                     //having
			null                                      //order by
		);		
		
		try
		{
			if (cursor.moveToFirst())
			{
				DeviceClientAgent client=new DeviceClientAgent();
				client.LastActive=new Date(cursor.getLong(0));
				client.SoftwareVersion=cursor.getString(1);
				
				return client;
			}
			
			return null;
		}
		finally
		{
			cursor.close();
		}
	}
	
	/**
	 * True only when this client exists and is marked as social media.
	 */
	public boolean clientIsSocialAgent(String id)
	{
		Cursor cursor=_database.query(
			"Client",
			new String[]{ "IsSocialMedia" },
			"IsSocialMedia = 1 and ClientID = ?",
			new String[]{ id },
			null,
			null,
			null
		);		

		try
		{
			return cursor.moveToFirst();
		}
		finally
		{
			cursor.close();
		}
	}

	/**
	 * Columns AssetID and Filename of every row with this OriginalID, newest TimeTaken first; the
	 * caller closes the cursor.
	 */
	public Cursor getAssetByOriginalID(String originalID)
	{
		return _database.query
		(
			"Asset",                                                    //query table
			new String[] {"AssetID","Filename"},                        //select list
			"OriginalID = ?",                                           //where predicate
			new String[] { originalID },                                //where arguments
			null,                                                       //group by
			null,                                                       //having
			"TimeTaken desc"                                            //order by
		);
	}
	
	public Cursor clientGetAssetCounts()
	{
		// Per client: 0 ClientID, 1 ClientUniqueID, 2 ClientName, 3 stored AssetCount, 4 number of
		// Asset rows from it, 5 sum of IsSynchronized. The left join and ifnull give 0 for clients
		// with no assets; a client with three assets, two of them synchronized, shows 3 and 2.
		return _database.rawQuery(
			"select c.ClientID, c.ClientUniqueID, c.ClientName, ifnull(c.AssetCount,0) as AssetCount, ifnull(a.Count, 0) as Count, ifnull(a.CountSynchronized, 0) as CountSynchronized "+
			"from Client c "+
			"left outer join (select OriginClientId, count(*) as Count, sum(IsSynchronized) as CountSynchronized from Asset group by OriginClientId) a on c.ClientID = a.OriginClientId "+
			"order by ClientName",
			null);
	}
	
	/**
	 * The stored AssetCount, 0 when it is null or when the client row does not exist.
	 */
	public int clientGetAssetCount(String id)
	{
		Cursor cursor=_database.rawQuery(
			"select ifnull(c.AssetCount,0) as AssetCount "+
			"from Client c "+
			"where ClientID = ?",
			new String[]{ id }
		);
		
		try
		{
			if (cursor.moveToFirst())
			{
				return cursor.getInt(0);
			}
		}
		finally
		{
			cursor.close();
		}
		
		return 0;
	}
	
	/**
	 * Rows of container name, asset count and Date, the latest TimeTaken for that container name
	 * across all clients, since the inner subquery has no client filter; results are grouped and
	 * ordered by AlbumName.
	 */
	public Cursor clientGetAlbumCounts(String originClientId)
	{
		if (originClientId != null)
		{
			return _database.rawQuery
			(
				"select a.OriginContainerName, count(*) as Count, d.Date" +
				" from Asset a" +
				" left outer join (select OriginContainerName, max(TimeTaken) as Date from Asset group by OriginContainerName) d on a.OriginContainerName = d.OriginContainerName" +
				" where OriginClientId = ?" +
				" group by a.AlbumName" +
				" order by a.AlbumName",
				new String[] { originClientId }
			);
		}
		else
		{
			// With no client, only assets whose TimeTaken is 0 are counted.
			return _database.rawQuery
			(
				"select a.OriginContainerName, count(*) as Count, d.Date" +
				" from Asset a" +
				" left outer join (select OriginContainerName, max(TimeTaken) as Date from Asset group by OriginContainerName) d on a.OriginContainerName = d.OriginContainerName" +
				" where TimeTaken = 0" +
				" group by a.AlbumName" +
				" order by a.AlbumName",
				null
			);				
		}
	}
}
