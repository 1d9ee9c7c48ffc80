/*
 * Shows one event's details, loaded through AssetTrustBL using the ID passed in the intent extras,
 * and lets the user invite others, toggle auto-contribute and, as owner, delete the event. Each
 * storage or remote call runs in its own AsyncTask: EventLoadTask fills the labels and decides
 * whether delete is shown, EventSetAutoContributeTask runs on each checkbox change, and
 * EventRemoveTask runs after confirmation and closes the screen. The ID read in onCreate is the
 * key for all three.
 */
package com.wellavel.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.wellavel.R;
import com.wellavel.ReliveApplication;
import com.wellavel.businessLogic.AssetTrustBL;
import com.wellavel.businessLogic.ValueObjects.AssetTrustDetail;
import com.wellavel.widgets.HeaderView;

public class EventDetailActivity extends ActivityBase {

    /**
     * Taken from extras; when absent it stays null and nothing is loaded.
     */
    private String _assetTrustID = null;
    private TextView _lblEvent = null;
    private TextView _lblEventCreator = null;
    private TextView _lblStartTime = null;
    private TextView _lblEndTime = null;
    private TextView _lblParticipants = null;
    private TextView _lblPictures = null;
    private Button _btnInvite = null;

    private Button _btnDelete = null;
    private TextView _lblDelete = null;

    private CheckBox _chkAutoContribute = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.event_detail);

        this._lblEvent = (TextView) this.findViewById(R.id.lblEvent);
        this._lblEventCreator = (TextView) this.findViewById(R.id.lblEventCreator);
        this._lblStartTime = (TextView) this.findViewById(R.id.lblStartTime);
        this._lblEndTime = (TextView) this.findViewById(R.id.lblEndTime);
        this._lblParticipants = (TextView) this.findViewById(R.id.lblParticipants);
        this._lblPictures = (TextView) this.findViewById(R.id.lblPictures);
        this._chkAutoContribute = (CheckBox) this.findViewById(R.id.chkAutoContribute);

        this._btnInvite = (Button) this.findViewById(R.id.btnInvite);
        this._btnDelete = (Button) this.findViewById(R.id.btnDelete);
        this._lblDelete = (TextView) this.findViewById(R.id.lblDelete);

        // Delete stays hidden until EventLoadTask finds the current user owns the event.
        this._btnDelete.setVisibility(View.GONE);
        this._lblDelete.setVisibility(View.GONE);

        HeaderView headerView = this.getHeaderView();

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("bundlekey_assettrustname")) {
                // The title comes from extras, so it shows before the load finishes.
                headerView.setTitle(bundle.getString("bundlekey_assettrustname"));
            }

            if (bundle.containsKey("bundlekey_assettrustid")) {
                this._assetTrustID = bundle.getString("bundlekey_assettrustid");
            }
        }

        // Without an ID no load runs and the labels keep their layout text.
        if (this._assetTrustID != null) {
            EventLoadTask eventLoadTask = new EventLoadTask(this, this._assetTrustID);
            eventLoadTask.execute();
        }

        this._chkAutoContribute.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(
                    CompoundButton compoundButton, boolean isChecked) {
                // Runs on each state change, including one caused by setChecked in
                // EventLoadTask.onPostExecute.
                EventSetAutoContributeTask eventSetAutoContributeTask = new EventSetAutoContributeTask(EventDetailActivity.this.getApplicationContext(), EventDetailActivity.this._assetTrustID, isChecked);
                eventSetAutoContributeTask.execute();

            }
        });

        this._btnInvite.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Only the ID is passed; unlike the path after creation, no toast flag is set.
                bundle.putString("bundlekey_assettrustid", EventDetailActivity.this._assetTrustID);

                Intent intent = new Intent(EventDetailActivity.this.getApplicationContext(), EventInviteActivity.class);
                intent.putExtras(bundle);
                EventDetailActivity.this.startActivity(intent);
            }
        });

        this._btnDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EventDetailActivity.this.showConfirmDialog();
            }
        });
    }


    private void showConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so only Yes or No closes the dialog; Back does not.
        builder.setMessage("Are you sure you want to delete this event?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        EventDetailActivity.this.showProgressDialog();
                        // The progress dialog is dismissed by EventRemoveTask.onPostExecute.
                        EventRemoveTask eventRemoveTask = new EventRemoveTask(EventDetailActivity.this.getApplicationContext(), _assetTrustID);
                        eventRemoveTask.execute();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * Saves the auto-contribute choice in the background; errors are only logged and the checkbox
     * keeps its new state.
     */
    public class EventSetAutoContributeTask extends AsyncTask<Void, Void, Void> {

        private Context _context = null;
        private String _assetTrustID = null;
        private boolean _autoContribute = false;

        public EventSetAutoContributeTask(Context context, String assetTrustID, boolean autoContribute) {
            this._context = context;
            this._assetTrustID = assetTrustID;
            this._autoContribute = autoContribute;
        }

        protected Void doInBackground(Void... voids) {

            try {
                AssetTrustBL.setAutoContribute(this._context, this._assetTrustID, this._autoContribute);
                if (this._autoContribute) {
                    // The reset signal is raised only when turning auto-contribute on; turning it
                    // off just saves.
                    ReliveApplication.ResetEventAutoContribute.set();
                }
            } catch (Exception ex) {
                Log.e(this.getClass().getName(), "setAutoContribute error", ex);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void ret) {
        }
    }

    /**
     * On success, the caller gets result code RESULTCODE_FINISH and this screen closes. On failure, the
     * progress dialog closes and the screen stays.
     */
    public class EventRemoveTask extends AsyncTask<Void, Void, Boolean> {

        private Context _context = null;
        private String _assetTrustID = null;

        public EventRemoveTask(Context context, String assetTrustID) {
            this._context = context;
            this._assetTrustID = assetTrustID;
        }

        protected Boolean doInBackground(Void... voids) {

            try {
                // Any exception yields false, which leaves the screen open.
                AssetTrustBL.removeTrust(this._context, this._assetTrustID);
                return true;
            } catch (Exception ex) {
                Log.e(this.getClass().getName(), "getAssetTrustDetail error", ex);
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            EventDetailActivity.this.dismissProgressDialog();

            if (success) {
                // RESULTCODE_FINISH tells the calling activity the event is gone.
                EventDetailActivity.this.setResult(ReliveApplication.RESULTCODE_FINISH);
                EventDetailActivity.this.finish();
            }
        }
    }


    /**
     * Loads the event detail in the background; on failure it returns null and the screen keeps
     * its placeholder text.
     */
    public class EventLoadTask extends AsyncTask<Void, Void, AssetTrustDetail> {

        private Context _context = null;
        private String _assetTrustID = null;

        public EventLoadTask(Context context, String assetTrustID) {
            this._context = context;
            this._assetTrustID = assetTrustID;
        }

        protected AssetTrustDetail doInBackground(Void... voids) {

            AssetTrustDetail detail = null;
            try {
                detail = AssetTrustBL.getAssetTrustDetail(this._context, this._assetTrustID, true);
            } catch (Exception ex) {
                Log.e(this.getClass().getName(), "getAssetTrustDetail error", ex);
            }

            return detail;
        }

        @Override
        protected void onPostExecute(AssetTrustDetail detail) {
            if (detail != null) {
                EventDetailActivity.this._lblEvent.setText(detail.Name);
                EventDetailActivity.this._lblEventCreator.setText(detail.OwnerName);
                // The pattern drops minutes, so a 3:45 PM begin shows as "3PM" followed by month,
                // day and year.
                EventDetailActivity.this._lblStartTime.setText(DateFormat.format("ha MMM d, yyyy", detail.DateBegin));
                EventDetailActivity.this._lblEndTime.setText(DateFormat.format("ha MMM d, yyyy", detail.DateEnd));
                // One is added to the participant count: a value of 4 shows "5 Participants".
                EventDetailActivity.this._lblParticipants.setText(String.format("%d Participants", detail.ParticipantCount + 1));
                EventDetailActivity.this._lblPictures.setText(String.format("%d Pictures", detail.AssetCount));

                SharedPreferences settings = this._context.getSharedPreferences("relivePreferences1", Context.MODE_PRIVATE);
                // With no stored user ID this is null, equals returns false and delete stays
                // hidden.
                String userID = settings.getString("user_id", null);

                if (detail.OwnerID.equals(userID)) {
                    EventDetailActivity.this._btnDelete.setVisibility(View.VISIBLE);
                    EventDetailActivity.this._lblDelete.setVisibility(View.VISIBLE);
                }

                // If this changes the state, the listener from onCreate fires and starts
                // EventSetAutoContributeTask with the loaded value.
                EventDetailActivity.this._chkAutoContribute.setChecked(detail.AutoContribute);
            }
        }


    }
}
