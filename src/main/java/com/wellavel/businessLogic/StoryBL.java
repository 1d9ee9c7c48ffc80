/*
 * Syncs and shares stories. refreshStories stores the server's saved stories locally. Sharing is
 * queued: enqueueShare writes a queue row holding optional save-story JSON and share JSON, links
 * it to its assets, raises their upload priority and signals synchronization. A consumer then
 * takes IDs from getNextStoryShareQueueID and passes each to processShare, which saves the story
 * if one was queued, shares it and deletes the row. saveStory is the direct, unqueued save.
 */
package com.wellavel.businessLogic;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.google.gson.Gson;
import com.wellavel.ReliveApplication;
import com.wellavel.activities.ActivityBase;
import com.wellavel.api.APIClient;
import com.wellavel.api.PhotoAsset01;
import com.wellavel.api.SaveStoryRequest;
import com.wellavel.api.Story;
import com.wellavel.api.StoryPart;
import com.wellavel.api.StoryResponse;
import com.wellavel.api.StoryShareRequest;
import com.wellavel.data.ReliveDatabaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.UUID;

public class StoryBL {

    /**
     * Stories whose Saved field is null are skipped and never written locally.
     */
    public static void refreshStories(Context applicationContext) throws Exception {
        StoryResponse response = APIClient.storiesGet(applicationContext, ReliveApplication.UserID);

        ReliveDatabaseAdapter databaseAdapter = ReliveDatabaseAdapter.getWriteInstance(applicationContext);

        // iterates through all retrieved stories
        for (int index = 0; index < response.Stories.size(); index++) {
            // post to db
            if(response.Stories.get(index).Saved!=null)
                databaseAdapter.storyUpsert(response.Stories.get(index));
        }

        ReliveApplication.itemSynchronized(ActivityBase.SynchronizedItemType.STORY, null);
    }


    public static void enqueueShare(Context applicationContext, SaveStoryRequest saveStoryRequest, StoryShareRequest storyShareRequest) throws Exception {
        ReliveDatabaseAdapter databaseAdapterWrite = ReliveDatabaseAdapter.getWriteInstance(applicationContext);

        // create ID for overall Queue item
        UUID storyShareQueueID = UUID.randomUUID();

        // get standard Gson serialiser
        Gson gson = APIClient.getGson();

        // queue story if needed
        if (saveStoryRequest != null) {
            // Each part's asset is linked to this queue item and has its upload priority raised,
            // so the assets the story needs move ahead in the upload queue.
            for (int index = 0; index < saveStoryRequest.Story.Parts.size(); index++) {
                // add assoc between queue item and asset (to track which queue items are using an asset)
                databaseAdapterWrite.storyShareAssetQueueInsert(storyShareQueueID, saveStoryRequest.Story.Parts.get(index).Asset.Id);

                // if an asset is part of the story it must be needed sooner than a random asset we want to push so increase the priority
                databaseAdapterWrite.uploadQueueAssetIncreasePriority(saveStoryRequest.Story.Parts.get(index).Asset.Id);
            }

            // Each \\/ in the JSON text becomes \/ before storing, so a date reads back as
            // \/Date(ms)\/ while a\\b stays a\\b.
            databaseAdapterWrite.storyShareQueueInsert(storyShareQueueID, gson.toJson(saveStoryRequest, SaveStoryRequest.class).replace("\\\\/", "\\/"), gson.toJson(storyShareRequest, StoryShareRequest.class).replace("\\\\/", "\\/"));
        } else {
            // A share-only item stores null for the story. processShare then skips saving and
            // shares with whatever StoryId the queued request already holds.
            databaseAdapterWrite.storyShareQueueInsert(storyShareQueueID, null, gson.toJson(storyShareRequest, StoryShareRequest.class).replace("\\\\/", "\\/"));
        }

        // add event to queue so it triggers the synchronisation process
        ReliveApplication.ResetEventSynchronization.set();
    }


    /**
     * Returns the ID chosen by the adapter's storyShareQueueGetNext; the selection order is
     * decided there.
     */
    public static String getNextStoryShareQueueID(Context applicationContext) throws Exception {
        return ReliveDatabaseAdapter.getReadInstance(applicationContext).storyShareQueueGetNext();
    }


    /**
     * If the save fails, it logs and returns without deleting the row, so the item stays queued
     * for a later attempt. If the share call throws, the deletion is also skipped, so a retry
     * saves the story again.
     */
    public static void processShare(Context applicationContext, String storyShareQueueID) throws Exception {
        SaveStoryRequest saveStoryRequest = null;
        StoryShareRequest storyShareRequest = null;

        // get standard Gson  serialiser
        Gson gson = APIClient.getGson();

        ReliveDatabaseAdapter databaseAdapter = ReliveDatabaseAdapter.getWriteInstance(applicationContext);

        Cursor cursorStoryShare = databaseAdapter.storyShareQueueGet(storyShareQueueID);

        try {
            // Column 0 is the optional save-story JSON and column 1 the share JSON.
            if (cursorStoryShare.moveToFirst()) {
                if(!cursorStoryShare.isNull(0))
                    saveStoryRequest = gson.fromJson(cursorStoryShare.getString(0), SaveStoryRequest.class);
                storyShareRequest = gson.fromJson(cursorStoryShare.getString(1), StoryShareRequest.class);
            }
        } finally {
            cursorStoryShare.close();
        }


        if (saveStoryRequest != null) {
            // refresh saveStoryRequest
            ArrayList<StoryPart> listStoryPart = new ArrayList<StoryPart>();

            // Parts are rebuilt from the assets' current database rows rather than the copies
            // serialized at enqueue time. Only Asset is carried over into each new part.
            for (int index = 0; index < saveStoryRequest.Story.Parts.size(); index++) {
                StoryPart storyPart = new StoryPart();
                storyPart.Asset = databaseAdapter.assetGetByEitherID(saveStoryRequest.Story.Parts.get(index).Asset.Id);

                listStoryPart.add(storyPart);
            }

            // Parts are sorted by TimeTaken, oldest first. Every part's asset must be a
            // PhotoAsset01 with a non-null TimeTaken, or the cast or compareTo throws.
            Collections.sort(listStoryPart, new Comparator<StoryPart>() {
                public int compare(StoryPart storyPart01, StoryPart storyPart02) {
                    return ((PhotoAsset01) storyPart01.Asset).TimeTaken.compareTo(((PhotoAsset01) storyPart02.Asset).TimeTaken);
                }
            });

            saveStoryRequest.Story.Parts = listStoryPart;

            // save story
            Log.i(StoryBL.class.getName(), "begin saveStory");
            StoryResponse saveStoryResponse = null;

            try {
                saveStoryResponse = APIClient.saveStory(applicationContext, saveStoryRequest);
            } catch (Exception ex) {
                Log.e(StoryBL.class.getName(), "saveStory error", ex);
                return;
            }

            Log.i(StoryBL.class.getName(), "end saveStory " + saveStoryResponse.Error);
            // set story on share
            databaseAdapter.storyUpsert(saveStoryResponse.Stories.get(0));

            // The share is pointed at the server ID of the first story in the save response.
            storyShareRequest.Share.StoryId = saveStoryResponse.Stories.get(0).Id;
        }

        // share
        APIClient.storyShare(applicationContext, storyShareRequest);

        // delete the queue item
        databaseAdapter.storyShareQueueDelete(storyShareQueueID);
    }

    /**
     * Saves with the current user as owner and version 1, stores the first returned story when the
     * response is non-null, and returns the response unchanged.
     */
    public static StoryResponse saveStory(Context applicationContext, Story story) throws Exception {
        SaveStoryRequest saveStoryRequest = new SaveStoryRequest();
        saveStoryRequest.OwnerId = ReliveApplication.UserID;
        saveStoryRequest.Story = story;
        saveStoryRequest.Version = 1;

        StoryResponse saveStoryResponse = APIClient.saveStory(applicationContext, saveStoryRequest);

        if (saveStoryResponse != null) {
            ReliveDatabaseAdapter.getWriteInstance(applicationContext).storyUpsert(saveStoryResponse.Stories.get(0));
        }

        return saveStoryResponse;
    }

}
