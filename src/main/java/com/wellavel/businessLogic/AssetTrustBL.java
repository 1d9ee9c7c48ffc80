/*
 * Keeps the local database's copy of asset trusts in step with the platform, and queues each
 * trust's assets for upload and inclusion. A refresh fetches trusts from APIClient and upserts
 * each one with its owner and members. It then deletes any local trust that no fetched list
 * contained. Upserting a trust can also move the shared "launch_date" preference back to the start
 * of the trust's time window. Inclusion changes are written to the database first.
 * ReliveApplication.ResetEventUpload and ResetEventInclusion are then set so the queue processors
 * pick the work up.
 */
package com.wellavel.businessLogic;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.wellavel.ReliveApplication;
import com.wellavel.api.APIClient;
import com.wellavel.api.AssetTrust;
import com.wellavel.api.AssetTrustMember;
import com.wellavel.api.AssetTrustResponse;
import com.wellavel.api.PhotoAsset01;
import com.wellavel.api.TimeTakenWindowAssetTrustFilter;
import com.wellavel.businessLogic.ValueObjects.AssetTrustDetail;
import com.wellavel.data.CursorHelper;
import com.wellavel.data.ReliveDatabaseAdapter;

import java.util.ArrayList;
import java.util.Date;

public class AssetTrustBL
{

    // region Refresh

    public static void refreshTrustsFromPlatform(Context context) throws Exception
    {
        // Passes firstTime as false, so both platform lists are fetched and clean always runs at
        // the end.
        refreshTrustsFromPlatform(context, false);
    }

    /**
     * With firstTime true, the second list is fetched only when the first one is empty, and clean
     * never runs. So a first refresh only adds or updates trusts and never deletes local ones.
     */
    public static void refreshTrustsFromPlatform(Context context, boolean firstTime) throws Exception
    {
        // Collects the ID of every trust returned by either list; this becomes the keep-list that
        // clean compares local trusts against.
        ArrayList<String> listAssetTrustID = new ArrayList<String>();

        //
        // Load trusts setup by others and that are shared with this agent. Add to local database
        //
        AssetTrustResponse assetTrustResponse = APIClient.assetTrustList(context, true);
        // If either APIClient call throws, the exception propagates before clean is reached, so a
        // failed fetch never deletes local trusts.
        upsertTrusts(context, assetTrustResponse);
        for (int i = 0; i < assetTrustResponse.Values.size(); i++)
        {
            listAssetTrustID.add(assetTrustResponse.Values.get(i).Id);
        }

        //
        // If first time and trusts were returned above then skip the second list.
        //
        if (firstTime && listAssetTrustID.size() != 0)
        {
            // Example: firstTime true and the first list returns 3 trusts; those 3 are upserted
            // and the method returns here, without fetching the second list or cleaning.
            return;
        }

        //
        // Load trusts setup by this agent and shared with others
        //
        assetTrustResponse = APIClient.assetTrustList(context, false);
        upsertTrusts(context, assetTrustResponse);
        for (int i = 0; i < assetTrustResponse.Values.size(); i++)
        {
            listAssetTrustID.add(assetTrustResponse.Values.get(i).Id);
        }

        //
        // Don't do clean up on first time
        //
        if (firstTime)
        {
            // A first-time call that reaches here has upserted both lists, but deletes nothing.
            return;
        }

        //
        // Remove local trusts that are not found in the platform lists returned above
        //
        clean(context, listAssetTrustID);
    }

    /**
     * Deletes each local trust from assetTrustGetKeyList(false) whose ID is not in
     * listAssetTrustIDAll; an empty list therefore deletes every such local trust. Each
     * ArrayList.contains check is a linear scan.
     */
    public static void clean(Context context, ArrayList<String> listAssetTrustIDAll) throws Exception
    {
        ArrayList<String> listAssetTrustIDLocal = ReliveDatabaseAdapter.getReadInstance(context).assetTrustGetKeyList(false);
        for (String assetTrustID : listAssetTrustIDLocal)
        {
            // Example: local keys [A, B, C] and platform IDs [A, C] delete only B, together with
            // its queued uploads and asset links.
            if (listAssetTrustIDAll.contains(assetTrustID) == false)
            {
                deleteTrustLocal(context, assetTrustID);
            }
        }
    }

    public static void refreshTrustFromPlatform(Context context, String assetTrustID) throws Exception
    {
        // Refreshes a single trust through the same upsert path as the list refresh, but never
        // runs clean.
        AssetTrustResponse assetTrustResponse = APIClient.assetTrustLookup(context, assetTrustID);
        upsertTrusts(context, assetTrustResponse);
    }

    /**
     * Local-only removal; the platform is not contacted. Queued uploads and trust-asset links for
     * the trust are removed before the trust row itself.
     */
    public static void deleteTrustLocal(Context context, String assetTrustID) throws Exception
    {
        ReliveDatabaseAdapter databaseAdapter = ReliveDatabaseAdapter.getWriteInstance(context);
        databaseAdapter.deleteUploadQueueAssets(assetTrustID);
        databaseAdapter.assetTrustAssetDeleteByAssetTrustID(assetTrustID);
        databaseAdapter.assetTrustDelete(assetTrustID);
    }

    // endregion

    public static void upsertTrust(Context context, AssetTrust assetTrust) throws Exception
    {
        // adjustSettingLaunchDate runs before the database write, so the preference is already
        // updated even if assetTrustUpsert then throws.
        ReliveDatabaseAdapter databaseAdapter = ReliveDatabaseAdapter.getWriteInstance(context);

        // Move the stored launch date back to the trust's time window start if earlier
        AssetTrustBL.adjustSettingLaunchDate(context, assetTrust);

        // Save trust to database
        databaseAdapter.assetTrustUpsert(assetTrust);

        // Save owner of trust as a member in database
        databaseAdapter.memberUpsert(assetTrust.OwnerId, assetTrust.OwnerName);

        // Save members in database
        if (assetTrust.Members != null)
        {
            // Each member is stored under its OwnerId paired with its MemberName, the same way the
            // trust's owner is stored above.
            for (int i = 0; i < assetTrust.Members.size(); i++)
            {
                AssetTrustMember assetTrustMember = assetTrust.Members.get(i);
                databaseAdapter.memberUpsert(assetTrustMember.OwnerId, assetTrustMember.MemberName);
            }
        }
    }

    /**
     * Applies the launch-date check and upsertTrust to every trust in the response, in list order.
     */
    public static void upsertTrusts(Context context, AssetTrustResponse assetTrustResponse) throws Exception
    {
        for (int i = 0; i < assetTrustResponse.Values.size(); i++)
        {
            AssetTrustBL.adjustSettingLaunchDate(context, assetTrustResponse.Values.get(i));
            AssetTrustBL.upsertTrust(context, assetTrustResponse.Values.get(i));
        }
    }

    /**
     * Removes the trust on the platform first. If that call throws, the local rows stay in place;
     * otherwise the same three local deletes as deleteTrustLocal follow.
     */
    public static void removeTrust(Context context, String assetTrustID) throws Exception
    {
        // Remove on the platform
        APIClient.assetTrustRemove(context, assetTrustID);

        // Remove trust in local database
        ReliveDatabaseAdapter databaseAdapter = ReliveDatabaseAdapter.getWriteInstance(context);
        databaseAdapter.deleteUploadQueueAssets(assetTrustID);
        databaseAdapter.assetTrustAssetDeleteByAssetTrustID(assetTrustID);
        databaseAdapter.assetTrustDelete(assetTrustID);
    }

    /**
     * showHidden is passed straight to the query. The cursor is closed in finally even if building
     * a detail throws, so the partly built list is then discarded.
     */
    public static ArrayList<AssetTrustDetail> getAssetTrustDetailList(Context context, boolean showHidden) throws Exception
    {
        ArrayList<AssetTrustDetail> listAssetTrustDetail = new ArrayList<AssetTrustDetail>();

        ReliveDatabaseAdapter databaseAdapter = ReliveDatabaseAdapter.getReadInstance(context);
        Cursor cursor = databaseAdapter.assetTrustsGet(showHidden);
        try
        {
            while (cursor.moveToNext())
            {
                listAssetTrustDetail.add(AssetTrustBL.createAssetTrustDetail(context, cursor));
            }
        }
        finally
        {
            cursor.close();
        }

        return listAssetTrustDetail;
    }

    /**
     * Returns null when no row matches; if several rows match, only the first is used.
     */
    public static AssetTrustDetail getAssetTrustDetail(Context context, String assetTrustID, boolean showHidden) throws Exception
    {
        ReliveDatabaseAdapter databaseAdapter = ReliveDatabaseAdapter.getReadInstance(context);
        Cursor cursor = databaseAdapter.assetTrustsGet(assetTrustID, showHidden);
        try
        {
            if (!cursor.moveToNext())
            {
                return null;
            }
            return createAssetTrustDetail(context, cursor);
        }
        finally
        {
            cursor.close();
        }
    }

    /**
     * Stores the per-trust flag that autoContribute checks as AutoContribute == 1.
     */
    public static void setAutoContribute(Context context, String assetTrustID, boolean autoContribute) throws Exception
    {
        ReliveDatabaseAdapter databaseAdapter = ReliveDatabaseAdapter.getReadInstance(context);
        databaseAdapter.assetTrustSetAutoContribute(assetTrustID, autoContribute);
    }

    /**
     * For every trust flagged AutoContribute, including hidden ones, gathers the assets returned
     * by assetGetByAutoContribute for this agent and the trust's time window. An asset is queued
     * for upload only when it is neither on the platform nor already queued. Every matched asset
     * is then linked to the trust and enqueued for inclusion.
     */
    public static void autoContribute(Context context) throws Exception
    {
        final String KeyAgentID = "client_agent_id";

        boolean inclusionChanged = false;

        SharedPreferences settings = context.getSharedPreferences("relivePreferences1", Context.MODE_PRIVATE);

        ReliveDatabaseAdapter databaseAdapter = ReliveDatabaseAdapter.getReadInstance(context);
        CursorHelper cursorHelperAssetTrust = new CursorHelper(databaseAdapter.assetTrustsGet(true));
        while (cursorHelperAssetTrust.moveToNext() == true)
        {
            if (cursorHelperAssetTrust.getInt("AutoContribute") == 1)
            {
                String assetTrustID = cursorHelperAssetTrust.getString("AssetTrustID");
                long timeBegin = cursorHelperAssetTrust.getLong("TimeBegin");
                long timeEnd = cursorHelperAssetTrust.getLong("TimeEnd");

                // The agent ID comes from the "client_agent_id" preference and falls back to an
                // empty string when it is unset.
                CursorHelper cursorHelperAsset = new CursorHelper(databaseAdapter.assetGetByAutoContribute(settings.getString(KeyAgentID, ""), cursorHelperAssetTrust.getString("AssetTrustID"), timeBegin, timeEnd));
                while (cursorHelperAsset.moveToNext() == true)
                {
                    PhotoAsset01 asset = databaseAdapter.assetGetByEitherID(cursorHelperAsset.getString("AssetID"));
                    // Skipping assets already on the platform or already queued keeps the upload
                    // queue free of duplicates.
                    if (AssetBL.isOnPlatform(context, asset.Id) == false && AssetBL.isInUploadQueue(context, asset.Id) == false)
                    {
                        databaseAdapter.addUploadQueueAsset(asset.Id, asset.OriginContainer == null ? null : asset.OriginContainer.Name, assetTrustID);
                        ReliveApplication.ResetEventUpload.set();
                    }
                    // The trust link and the inclusion entry are written even when no upload was
                    // queued, e.g. for an asset that is already on the platform.
                    databaseAdapter.assetTrustAssetUpsert(assetTrustID, asset.Id);
                    databaseAdapter.trustInclusionEnqueue(asset.Id, assetTrustID, true);

                    inclusionChanged = true;
                }
            }
        }

        // Sets the inclusion event once after all trusts are processed, not once per asset.
        if (inclusionChanged == true)
        {
            ReliveApplication.ResetEventInclusion.set();
        }
    }

    /**
     * A non-null listAssetAll selects include mode: each selected asset not yet included is
     * linked, enqueued and uploaded if needed. A null listAssetAll selects exclude mode: every
     * asset in listAssetSelected is enqueued as not included and unlinked. listAssetSelected is
     * dereferenced in both modes.
     */
    public static void enqueueInclusionAssets(Context context, String assetTrustID, ArrayList<PhotoAsset01> listAssetAll, ArrayList<PhotoAsset01> listAssetSelected) throws Exception
    {
        boolean inclusionChanged = false;

        ReliveDatabaseAdapter databaseAdapter = ReliveDatabaseAdapter.getWriteInstance(context);
        if (listAssetAll != null)
        {
            // set included assets, enqueue changes for site
            ArrayList<String> listAssetIDIncluded = AssetBL.getTrustInclusionIDList(context, assetTrustID, listAssetAll);
            // Example: all [A, B, C], selected [B, C], already included [C]; only B is processed,
            // because C is already included and A is not selected.
            for (int i = 0; i < listAssetAll.size(); i++)
            {
                PhotoAsset01 asset = listAssetAll.get(i);

                // listAssetSelected.contains matches by PhotoAsset01.equals, while the included
                // list is compared by Id.
                if (listAssetSelected.contains(asset) == true && listAssetIDIncluded.contains(asset.Id) == false)
                {
                    if (AssetBL.isOnPlatform(context, asset.Id) == false && AssetBL.isInUploadQueue(context, asset.Id) == false)
                    {
                        databaseAdapter.addUploadQueueAsset(asset.Id, asset.OriginContainer == null ? null : asset.OriginContainer.Name, assetTrustID);
                        ReliveApplication.ResetEventUpload.set();
                    }
                    databaseAdapter.assetTrustAssetUpsert(assetTrustID, asset.Id);
                    databaseAdapter.trustInclusionEnqueue(asset.Id, assetTrustID, true);

                    inclusionChanged = true;
                }
            }
        }
        else
        {
            // set excluded assets, enqueue changes for site
            for (int i = 0; i < listAssetSelected.size(); i++)
            {
                // Enqueue non-include
                databaseAdapter.trustInclusionEnqueue(listAssetSelected.get(i).Id, assetTrustID, false);

                // Delete asset trust record
                databaseAdapter.assetTrustAssetDelete(assetTrustID, listAssetSelected.get(i).Id);

                inclusionChanged = true;
            }
        }

        // Tell queue processor there is content to transfer
        if (inclusionChanged == true)
        {
            ReliveApplication.ResetEventInclusion.set();
        }
    }

    public static void assetTrustAssetUpsertLocal(Context context, String assetID, String assetTrustID) throws Exception
    {
        ReliveDatabaseAdapter databaseAdapter = ReliveDatabaseAdapter.getWriteInstance(context);
        databaseAdapter.assetTrustAssetUpsert(assetTrustID, assetID);
    }

    public static void assetTrustAssetDeleteLocal(Context context, String assetID, String assetTrustID) throws Exception
    {
        ReliveDatabaseAdapter databaseAdapter = ReliveDatabaseAdapter.getWriteInstance(context);
        databaseAdapter.assetTrustAssetDelete(assetTrustID, assetID);
    }

    /**
     * Rewrites the asset ID both in the trust-asset links and in the pending inclusion queue, so
     * queued inclusions keep pointing at the same asset.
     */
    public static void trustInclusionUpdateAssetID(Context context, String assetIDOriginal, String assetID) throws Exception
    {
        ReliveDatabaseAdapter databaseAdapter = ReliveDatabaseAdapter.getWriteInstance(context);
        databaseAdapter.assetTrustAssetUpdateAssetID(assetIDOriginal, assetID);
        databaseAdapter.trustInclusionQueueUpdateAssetID(assetIDOriginal, assetID);
    }

    /**
     * Only ever moves "launch_date" earlier, and stops at the first time-window filter that moves
     * it. An unset preference reads as 0, the epoch, so it only moves for a MinDate before the
     * epoch. Example: launch_date 5000 ms and MinDate 3000 ms; launch_date becomes 3000.
     */
    private static void adjustSettingLaunchDate(Context context, AssetTrust assetTrust)
    {
        SharedPreferences settings = context.getSharedPreferences("relivePreferences1", Context.MODE_PRIVATE);
        if (assetTrust.ShareFilters != null)
        {
            for (int i = 0; i < assetTrust.ShareFilters.size(); i++)
            {
                if (assetTrust.ShareFilters.get(i) instanceof TimeTakenWindowAssetTrustFilter)
                {
                    TimeTakenWindowAssetTrustFilter timeTakenWindowAssetTrustFilter = (TimeTakenWindowAssetTrustFilter) assetTrust.ShareFilters.get(i);
                    if (timeTakenWindowAssetTrustFilter.MinDate.before(new Date(settings.getLong("launch_date", 0))) == true)
                    {
                        // commit() writes synchronously and blocks until the value is saved.
                        settings.edit().putLong("launch_date", timeTakenWindowAssetTrustFilter.MinDate.getTime()).commit();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Reads only the first time-window filter; returns MinDate when beginDate is true, otherwise
     * MaxDate, and null when there is no such filter.
     */
    public static Date getDate(AssetTrust assetTrust, boolean beginDate)
    {
        if (assetTrust.ShareFilters != null)
        {
            for (int i = 0; i < assetTrust.ShareFilters.size(); i++)
            {
                if (assetTrust.ShareFilters.get(i) instanceof TimeTakenWindowAssetTrustFilter)
                {
                    TimeTakenWindowAssetTrustFilter timeTakenWindowAssetTrustFilter = (TimeTakenWindowAssetTrustFilter) assetTrust.ShareFilters.get(i);
                    return beginDate ? timeTakenWindowAssetTrustFilter.MinDate : timeTakenWindowAssetTrustFilter.MaxDate;
                }
            }
        }
        return null;
    }

    private static AssetTrustDetail createAssetTrustDetail(Context context, Cursor cursor) throws Exception
    {
        // Reads columns by position, so indices 0 to 9 must match the column order selected by
        // assetTrustsGet. Columns 4 to 6 are epoch milliseconds, and column 9 becomes true only
        // when it equals 1.
        return new AssetTrustDetail(cursor.getString(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3), new Date(cursor.getLong(4)), new Date(cursor.getLong(5)), new Date(cursor.getLong(6)), cursor.getString(7), cursor.getString(8), cursor.getInt(9) == 1);
    }

}
