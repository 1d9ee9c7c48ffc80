/*
 * Shows one event passed in as JSON and lets the user join it or skip it. onCreate rebuilds the
 * AssetTrust with the same Gson instance that wrote it, fills the name, host and time window from
 * the event's first TimeTakenWindowAssetTrustFilter, and wires the two buttons. Joining needs a
 * signed-in user: otherwise SignUpActivity runs first and its RESULTCODE_AUTHENTICATED result
 * starts the join. AssetTrustJoinTask calls the join API off the UI thread and updates local state
 * on success, and gotoNextIntent then records the event app-wide and finishes.
 */
package com.wellavel.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.wellavel.R;
import com.wellavel.ReliveApplication;
import com.wellavel.api.APIClient;
import com.wellavel.api.AssetTrust;
import com.wellavel.api.AssetTrustMembershipResponse;
import com.wellavel.api.ResponseStatus;
import com.wellavel.api.TimeTakenWindowAssetTrustFilter;
import com.wellavel.businessLogic.AssetTrustBL;
import com.wellavel.widgets.HeaderView;

public class EventJoinConfirmActivity extends ActivityBase {

    private AssetTrust _assetTrust = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.event_join_confirm);

        // Parent onCreate always required
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        // Expects extras holding bundlekey_assetTrust as written by EventJoinActivity; the JSON is
        // parsed with APIClient's Gson so the field mapping matches the writer.
        _assetTrust = APIClient.getGson().fromJson(bundle.getString("bundlekey_assetTrust"), AssetTrust.class);

        HeaderView headerView = getHeaderView();
        headerView.setHeaderButtonLeft(null);
        headerView.setHeaderButtonRight(null);
        headerView.setTitle("Join an Event");

        TextView lblEvent = (TextView)findViewById(R.id.lblEvent);
        TextView lblHost = (TextView)findViewById(R.id.lblHost);
        TextView lblStart = (TextView)findViewById(R.id.lblStart);
        TextView lblEnd = (TextView)findViewById(R.id.lblEnd);
        Button btnJoinEvent = (Button)findViewById(R.id.btnJoinEvent);
        Button btnIgnore = (Button)findViewById(R.id.btnIgnore);

        lblEvent.setText(_assetTrust.Name);
        lblHost.setText(_assetTrust.OwnerName);

        // Only the first time-window filter sets the start and end labels, as hour with AM/PM,
        // month, day and year; with no such filter both labels keep their layout text.
        for(int i = 0; i < _assetTrust.ShareFilters.size(); i++) {
            if(_assetTrust.ShareFilters.get(i) instanceof TimeTakenWindowAssetTrustFilter) {
                TimeTakenWindowAssetTrustFilter filter = (TimeTakenWindowAssetTrustFilter)_assetTrust.ShareFilters.get(i);
                lblStart.setText(DateFormat.format("ha MMM d, yyyy", filter.MinDate));
                lblEnd.setText(DateFormat.format("ha MMM d, yyyy", filter.MaxDate));
                break;
            }
        }

        btnJoinEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ReliveApplication.UserID != null) {
                    showProgressDialog();
                    // The join call is keyed by the event's Key, while the local queue further
                    // down uses its Id.
                    new AssetTrustJoinTask(getApplicationContext(), _assetTrust.Key).execute();
                } else {
                    Intent signupIntent = new Intent(getApplicationContext(), SignUpActivity.class);
                    startActivityForResult(signupIntent, 0);
                }
            }
        });
        btnIgnore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignore makes no network call.
                gotoNextIntent();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only a return from sign-up (RESULTCODE_AUTHENTICATED) is handled. Any other result leaves the screen as is.
        switch (resultCode) {
            case ReliveApplication.RESULTCODE_AUTHENTICATED: // Returned from sign up
                showProgressDialog();
                new AssetTrustJoinTask(getApplicationContext(), _assetTrust.Key).execute();
                break;
        }
    }

    /**
     * Posts the join and, on success, updates local state on the worker thread before the UI
     * reacts in onPostExecute.
     */
    private class AssetTrustJoinTask extends AsyncTask<Void, Void, AssetTrustMembershipResponse> {
        private Context _context = null;
        private String _eventCode = null;

        public AssetTrustJoinTask(Context context, String eventCode) {
            _context = context;
            _eventCode = eventCode;
        }

        @Override
        protected AssetTrustMembershipResponse doInBackground(Void... params) {
            AssetTrustMembershipResponse membership = null;

            try {
                membership = APIClient.assetTrustJoin(_context, _eventCode);
                // Local refresh and queueing happen only when the status contains Success, and
                // only then does onPostExecute move on.
                if(membership != null && membership.Status.contains(ResponseStatus.Success)) {
                    // Refreshes local events from the platform and queues this event's Id, both on
                    // the worker thread and both finished before onPostExecute runs.
                    AssetTrustBL.refreshTrustsFromPlatform(getApplicationContext());
                    Log.d(getClass().getName(), "ReliveApplication.QueueAssetTrust.add");
                    ReliveApplication.QueueAssetTrust.add(_assetTrust.Id);
                    ReliveApplication.ResetEventCrudCheck.set();
                }
            } catch (Exception ex) {
                // If the join call itself throws, membership stays null and the offline message
                // shows; if a later step in the success block throws, the response is still
                // returned and the screen moves on.
                Log.e(getClass().getName(), "error creating asset trust", ex);
            }

            return membership;
        }

        @Override
        protected void onPostExecute(AssetTrustMembershipResponse assetTrustMembershipResponse) {
            dismissProgressDialog();
            // A successful join moves on. A failed one says so and leaves the screen open.
            if(assetTrustMembershipResponse != null) {
                if(assetTrustMembershipResponse.Status.contains(ResponseStatus.Success)) {
                    gotoNextIntent();
                } else {
                    showErrorDialog("Unable to join this event.");
                }
            }
            else
            {
                showMessageOffline();
            }
        }
    }

    /**
     * Both Ignore and a successful join end here. Either way the event becomes current and new,
     * and the result RESULTCODE_FINISH is returned.
     */
    private void gotoNextIntent(){

        ReliveApplication.AssetTrustCurrent = _assetTrust;
        ReliveApplication.AssetTrustIDNew = _assetTrust.Id;
        setResult(ReliveApplication.RESULTCODE_FINISH);
        finish();
    }
}
