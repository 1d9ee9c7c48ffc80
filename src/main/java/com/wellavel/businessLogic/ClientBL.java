/*
 * Static helpers for client agents, the server-side records of this user's devices. refreshClients
 * fetches the agents, rebuilds the in-memory ID list that isClientKnown reads, upserts every agent
 * locally and registers this device if none matches it, saving its agent ID under
 * "client_agent_id". updateLastActive reads that preference, so it does nothing until
 * refreshClients (or something else) has stored an ID. refreshClientCounts writes per-client asset
 * counts that getDeviceDetailList later reads back with each device's top assets. The rest are
 * device probes (screen size, camera, foreground state) and a cached social-agent lookup.
 */
package com.wellavel.businessLogic;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;

import com.wellavel.ReliveApplication;
import com.wellavel.activities.ActivityBase;
import com.wellavel.api.APIClient;
import com.wellavel.api.ClientAgent;
import com.wellavel.api.ClientAgentResponse;
import com.wellavel.api.DeviceClientAgent;
import com.wellavel.api.ReportResponse;
import com.wellavel.businessLogic.ValueObjects.ClientDetail;
import com.wellavel.data.ReliveDatabaseAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;

public class ClientBL {

    /**
     * Returns the DeviceId of every DeviceClientAgent in the response, plus the newly registered
     * one if it is a device agent. The shared list, by contrast, gets each agent's Id. If the
     * first API call throws, neither the shared list nor the database is touched.
     */
    public static List<String> refreshClients(Context applicationContext) throws Exception {
        // get shared preferences
        SharedPreferences preferences = applicationContext.getSharedPreferences("relivePreferences1", Context.MODE_PRIVATE);

        List<String> listClientID = new ArrayList<String>();
        // Set only when some device agent's DeviceId equals this device's ID; it decides below
        // whether a new agent must be registered.
        boolean isFound = false;

        ClientAgentResponse response = APIClient.clientAgentsGet(applicationContext, ReliveApplication.UserID);

        // Clearing and refilling happen under one lock, so isClientKnown, which takes the same
        // lock, never sees a half-rebuilt list.
        synchronized (_listClientID) {
            _listClientID.clear();
            for (int index = 0; index < response.ClientAgents.size(); index++) {
                _listClientID.add(response.ClientAgents.get(index).Id);
            }
        }

        ReliveDatabaseAdapter databaseAdapter = ReliveDatabaseAdapter.getWriteInstance(applicationContext);

        for (int index = 0; index < response.ClientAgents.size(); index++) {
            ClientAgent clientAgent = response.ClientAgents.get(index);

            // Only device agents take part in matching and in the returned list; agents of other
            // types are just upserted.
            if (clientAgent instanceof DeviceClientAgent) {
                DeviceClientAgent deviceClientAgent = (DeviceClientAgent)clientAgent;
                // Each match commits its Id to preferences, so if several agents carry this
                // device's ID the last one in response order wins.
                if (deviceClientAgent.DeviceId != null && deviceClientAgent.DeviceId.equals(ReliveApplication.getDeviceID(applicationContext))) {
                    preferences.edit().putString("client_agent_id", deviceClientAgent.Id).commit();
                    isFound = true;
                }

                // record device-client map
                listClientID.add(deviceClientAgent.DeviceId);
            }

            // save client
            databaseAdapter.clientUpsert(clientAgent);
        }

        // register a new client agent if the current one is not found
        if (!isFound) {
            // Registers this device by saving a new agent (flagged as tablet or not) and uses the
            // first agent of that response. Its Id becomes the current one only if it is a device
            // agent.
            ClientAgent clientAgent = APIClient.clientAgentSave(applicationContext, ReliveApplication.UserID, isTablet(applicationContext)).ClientAgents.get(0);

            // save client
            databaseAdapter.clientUpsert(clientAgent);

            // new client agent
            if (clientAgent instanceof DeviceClientAgent) {
                DeviceClientAgent deviceClientAgent = (DeviceClientAgent)clientAgent;

                // record device-client map
                listClientID.add(deviceClientAgent.DeviceId);

                // save current client ID
                preferences.edit().putString("client_agent_id", clientAgent.Id).commit();
            }
        }

        // notice process
        ReliveApplication.itemSynchronized(ActivityBase.SynchronizedItemType.CLIENTS, null);

        return listClientID;
    }

    /**
     * Each report row is read as [clientID, count]. The count's text is parsed as a double and
     * truncated, so a value printed as 12.0 is stored as 12.
     */
    public static void refreshClientCounts(Context applicationContext) throws Exception {
            ReportResponse response = APIClient.clientGetAssetReport(applicationContext, ReliveApplication.UserID);

            ReliveDatabaseAdapter databaseAdapter = ReliveDatabaseAdapter.getWriteInstance(applicationContext);

            for (int index = 0; index < response.Values.size(); index++) {
                List<Object> listValuesCurrent = response.Values.get(index);

                // update client
                databaseAdapter.clientUpdateAssetCount(listValuesCurrent.get(0).toString(), (int)Double.parseDouble(listValuesCurrent.get(1).toString()));
            }
    }

    public static final String CLIENTID_EVENTS = "_events_";
    /**
     * Agent IDs from the last refreshClients. It stays empty until the first refresh, so
     * isClientKnown returns false for every ID before then.
     */
    private static ArrayList<String> _listClientID = new ArrayList<String>();

    public static boolean isClientKnown(String clientID) {
        synchronized (_listClientID) {
            return _listClientID.contains(clientID);
        }
    }

    /**
     * Per-client cache of the database's social-agent flag. No code in this class removes entries,
     * so a cached answer lasts for the life of the process.
     */
    private static Hashtable<String, Boolean> _tableClientIsSocial = new Hashtable<String, Boolean>();

    /**
     * A null ID returns false without touching the database. The first query for an ID reads the
     * database and caches the result. The database call runs while holding the lock, so concurrent
     * first lookups are serialized.
     */
    public static boolean isClientSocialAgent(ReliveDatabaseAdapter databaseAdapter, String clientID) {
        boolean isClientSocialAgent = false;

        if (clientID != null) {
            synchronized (_tableClientIsSocial) {
                if (_tableClientIsSocial.containsKey(clientID)) {
                    isClientSocialAgent = _tableClientIsSocial.get(clientID);
                } else {
                    isClientSocialAgent = databaseAdapter.clientIsSocialAgent(clientID);
                    _tableClientIsSocial.put(clientID, isClientSocialAgent);
                }
            }
        }

        return isClientSocialAgent;
    }

    public static ArrayList<ClientDetail> getDeviceDetailList(Context applicationContext) throws Exception {
        ArrayList<ClientDetail> listDeviceDetail = new ArrayList<ClientDetail>();

        String deviceID = null;

        ReliveDatabaseAdapter databaseAdapterRead = ReliveDatabaseAdapter.getReadInstance(applicationContext);


        Cursor cursor = databaseAdapterRead.clientGetAssetCounts();

        try {
            // Column 0 is the device ID, columns 1–2 are strings and 3–5 are ints. The assets
            // stack is passed as null and filled in the second pass.
            while (cursor.moveToNext()) {
                deviceID = cursor.getString(0);
                listDeviceDetail.add(new ClientDetail(deviceID, cursor.getString(1), cursor.getString(2), cursor.getInt(3), cursor.getInt(4), cursor.getInt(5), null));
            }
        } finally {
            cursor.close();
        }

        // Top assets are fetched only after the cursor is closed, with at most three per device.
        for (int index = 0; index < listDeviceDetail.size(); index++) {
            ClientDetail clientDetail = listDeviceDetail.get(index);
            clientDetail.ListAssetsStack = databaseAdapterRead.getTopAssets(3, clientDetail.DeviceID);
        }

        return listDeviceDetail;
    }


    /**
     * True for the large and xlarge screen-size classes only; a normal-size phone gives false.
     */
    public static boolean isTablet(Context applicationContext){
        return (      (applicationContext.getResources().getConfiguration().screenLayout
                        & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                        Configuration.SCREENLAYOUT_SIZE_XLARGE)
                |   (      (applicationContext.getResources().getConfiguration().screenLayout
                        & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                        Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    public static boolean hasCamera(Context applicationContext)
    {
        final PackageManager packageManager = applicationContext.getPackageManager();


        if(packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA))
        {
            return true;
        }
        else
        {
            return false;
        }

    }

    /**
     * Uses the default of false, so the server is contacted only when the day or the app version
     * has changed.
     */
    public static void updateLastActive(Context applicationContext) throws Exception {
        // use cached value
        updateLastActive(applicationContext, false);
    }

    /**
     * Does nothing if no "client_agent_id" is stored. Otherwise it re-saves the agent on the
     * server and upserts the result when forced, when the stored LastActive falls on a different
     * local calendar day (for example 23:59 yesterday vs 00:01 today), or when the stored
     * SoftwareVersion is missing or differs from the app's version.
     */
    public static void updateLastActive(Context applicationContext, boolean isLastActiveUpdateRequired) throws Exception {
        // get shared preferences
        SharedPreferences preferences = applicationContext.getSharedPreferences("relivePreferences1", Context.MODE_PRIVATE);

        String client_agent_id = preferences.getString("client_agent_id", null);
        if (client_agent_id != null) {
            // get the current client agent
            ReliveDatabaseAdapter databaseAdapter = ReliveDatabaseAdapter.getWriteInstance(applicationContext);
            DeviceClientAgent currentDeviceClientAgent = databaseAdapter.clientGet(client_agent_id);

            Calendar calendarNow = new GregorianCalendar();
            Calendar calendarLastActive = new GregorianCalendar();

            // A missing agent or LastActive falls back to the epoch, whose year differs from now.
            // The condition below is therefore true before SoftwareVersion is dereferenced on a
            // null agent.
            if ((currentDeviceClientAgent != null) && (currentDeviceClientAgent.LastActive != null)) {
                calendarLastActive.setTime(currentDeviceClientAgent.LastActive);
            } else {
                calendarLastActive.setTime(new Date(0));
            }

            if (isLastActiveUpdateRequired
                    || calendarLastActive.get(Calendar.YEAR) != calendarNow.get(Calendar.YEAR)
                    || calendarLastActive.get(Calendar.MONTH) != calendarNow.get(Calendar.MONTH)
                    || calendarLastActive.get(Calendar.DAY_OF_MONTH) != calendarNow.get(Calendar.DAY_OF_MONTH)
                    || (currentDeviceClientAgent.SoftwareVersion == null) || !currentDeviceClientAgent.SoftwareVersion.equals(ReliveApplication.getAppVersion(applicationContext))) {
                // get the updated client agent
                ClientAgent clientAgent = APIClient.clientAgentSave(applicationContext, preferences.getString("user_id", null), isTablet(applicationContext)).ClientAgents.get(0);

                // post to db
                databaseAdapter.clientUpsert(clientAgent);
            }
        }
    }

    /**
     * True when this app's process is in the foreground (one of its activities is in front).
     * Since Android 5 getRunningTasks lists only the caller's own tasks, so it can't tell that.
     */
    public static boolean isAppInForeground (Context applicationContext) {
        // getMyMemoryState fills this object for the calling process. Only IMPORTANCE_FOREGROUND
        // counts, so any lower importance gives false.
        ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();

        ActivityManager.getMyMemoryState(processInfo);

        try {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                return true;
        } catch (Exception e) {
        }

        return false;
    }
}
