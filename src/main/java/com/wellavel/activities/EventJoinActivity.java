/*
 * Lets a user join an event by scanning its QR code. The scan button clears
 * ReliveApplication.EventCode and starts the ZXing CaptureActivity; onActivityResult then either
 * starts AssetTrustResponseLoadTask with that code or sends a signed-out user to SignUpActivity
 * first. The task looks the code up through APIClient off the UI thread and, for a single match
 * the user has not yet joined, serializes it with Gson and hands it to EventJoinConfirmActivity
 * before closing this screen.
 */
package com.wellavel.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.google.zxing.client.android.CaptureActivity;
import com.wellavel.R;
import com.wellavel.ReliveApplication;
import com.wellavel.api.APIClient;
import com.wellavel.api.AssetTrust;
import com.wellavel.api.AssetTrustResponse;
import com.wellavel.widgets.HeaderView;

public class EventJoinActivity extends ActivityBase {

    /**
     * Holds the single match from the last lookup; set just before it is serialized for the
     * confirm screen.
     */
    private AssetTrust _assetTrust = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.event_join);

        // Parent onCreate always required
        super.onCreate(savedInstanceState);

        // Initialize header
        HeaderView headerView = getHeaderView();
        headerView.setTitle("Join an Event");

        Button btnScan = (Button) findViewById(R.id.btnScan);
        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lookup reads this app-wide field after the scanner returns, so clearing it
                // first keeps an earlier scan's code from being reused.
                ReliveApplication.EventCode = "";
                Intent startCamera = new Intent(getApplicationContext(), CaptureActivity.class);
                startActivityForResult(startCamera, 0);
            }
        });
    }

    /**
     * Linear scan of the event's members comparing each OwnerId with ReliveApplication.UserID; an
     * empty member list returns false, and a null UserID never matches because equals is called on
     * OwnerId.
     */
    private boolean hasAlreadyJoined(AssetTrust assetTrust)
    {
        for(int i = 0; i < assetTrust.Members.size(); i++) {
            if(assetTrust.Members.get(i).OwnerId.equals(ReliveApplication.UserID))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Branches on resultCode alone; every launch here uses request code 0, so requestCode is
        // not checked. Result codes not listed fall through with no action.
        switch (resultCode) {
            case Activity.RESULT_OK: // Barcode scan was successful
                // A signed-out user is sent to sign up first. The lookup then runs when sign-up
                // returns RESULTCODE_AUTHENTICATED.
                if(ReliveApplication.UserID != null) {
                    showProgressDialog();
                    new AssetTrustResponseLoadTask(this, ReliveApplication.EventCode).execute();
                } else {
                    Intent signupIntent = new Intent(getApplicationContext(), SignUpActivity.class);
                    startActivityForResult(signupIntent, 0);
                }
                break;
            case ReliveApplication.RESULTCODE_AUTHENTICATED: // Returned from sign up
                showProgressDialog();
                new AssetTrustResponseLoadTask(this, ReliveApplication.EventCode).execute();
                break;
            case Activity.RESULT_CANCELED:
                break;
            case 2: // Scanned code is not valid
                AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                builder2.setMessage("Invalid code.");
                AlertDialog alert2 = builder2.create();
                alert2.show();
                break;
        }
    }

    private class AssetTrustResponseLoadTask extends AsyncTask<Void, Void, AssetTrustResponse> {
        private Context _context = null;
        private String _eventCode = null;

        public AssetTrustResponseLoadTask(Context context, String eventCode) {
            _context = context;
            _eventCode = eventCode;
        }

        @Override
        protected AssetTrustResponse doInBackground(Void... params) {
            AssetTrustResponse assetTrustResponse = null;

            try {
                assetTrustResponse = APIClient.assetTrustLookup(_context, _eventCode);
            } catch (Exception ex) {
                Log.e(getClass().getName(), "error creating asset trust", ex);
            }

            return assetTrustResponse;
        }

        @Override
        protected void onPostExecute(AssetTrustResponse assetTrustResponse) {
            dismissProgressDialog();
            if(assetTrustResponse != null) {
                // Zero matches is reported as an invalid code; more than one match reaches neither
                // branch, so only the progress dialog is closed.
                if(assetTrustResponse.Values.size() == 0) {
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(_context);
                    builder2.setTitle("Error");
                    builder2.setMessage("Invalid event code.");
                    builder2.create().show();
                } else if (assetTrustResponse.Values.size() == 1) {
                    if(hasAlreadyJoined(assetTrustResponse.Values.get(0)))
                    {
                        // Error - already a member
                        AlertDialog.Builder builder2 = new AlertDialog.Builder(_context);
                        builder2.setTitle("Error");
                        builder2.setMessage("You have already joined this event.");
                        builder2.create().show();
                    }
                    else
                    {
                        // Join asset trust
                        _assetTrust = assetTrustResponse.Values.get(0);
                        // Sign-up returns RESULTCODE_AUTHENTICATED, which reruns the whole lookup
                        // rather than reusing _assetTrust.
                        if(ReliveApplication.UserID == null) {
                            Intent signupIntent = new Intent(getApplicationContext(), SignUpActivity.class);
                            startActivityForResult(signupIntent, 0);
                        } else {
                            Intent intent = new Intent(getApplicationContext(), EventJoinConfirmActivity.class);
                            Bundle bundle = new Bundle();
                            // Collapses the dates' escaped \\/ back to \/ in the serialized event
                            // before handing it to the confirm screen.
                            bundle.putString("bundlekey_assetTrust", APIClient.getGson().toJson(_assetTrust, AssetTrust.class).replace("\\\\/", "\\/"));
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 0);
                            // This screen closes right after launching the confirm screen, so
                            // backing out of confirmation does not return here.
                            finish();
                        }
                    }
                }
            }
            else
            {
                // A null response means the lookup threw (logged in doInBackground) or returned
                // nothing, and is shown as the offline message.
                showMessageOffline();
            }
        }
    }
}
