/*
 * Serves as the entry screen: sign-in, joining an event by scanning a code in CaptureActivity,
 * creating an event, and opening a discovered event. Each screen is started with request code 0,
 * and onActivityResult routes on the result code alone, either to HomeActivity or to sign-up. The
 * Find One button starts disabled until EventsWaitAsyncTask, after waiting on BucketBL in the
 * background, finds events in BucketBL.listEvents. onResume skips straight to HomeActivity when a
 * UserID is already set.
 */
package com.wellavel.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.wellavel.R;
import com.wellavel.ReliveApplication;
import com.wellavel.businessLogic.BucketBL;

public class WelcomeActivity extends ActivityBase {

     //region Views

    private ListView _listView = null;
    private EventsAdapter _eventsAdapter = null;

    //endregion Views

    //region Activity Callbacks

    @Override
    public void onCreate(Bundle instance) {
        super.onCreate(instance);
        setContentView(R.layout.welcome);
        setPhonePortraitOnly();

        ImageView imgWelcome = (ImageView) findViewById(R.id.imgWelcome);
        Button btnSignIn = (Button) findViewById(R.id.btnSignIn);
        Button btnJoinEvent = (Button) findViewById(R.id.btnJoinEvent);
        Button btnStartEvent = (Button) findViewById(R.id.btnStartEvent);
        Button btnFindOne = (Button) findViewById(R.id.btnFindOne);

        btnSignIn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivityForResult(new Intent(getApplicationContext(), SignInActivity.class), 0);
            }
        });

        btnJoinEvent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clears any earlier code before the scanner runs.
                ReliveApplication.EventCode = "";
                startActivityForResult(new Intent(getApplicationContext(), CaptureActivity.class), 0);
            }
        });

        btnStartEvent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), EventCreateActivity.class);
                startActivityForResult(intent, 0);
            }
        });

        btnFindOne.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), EventFoundActivity.class);
                intent.putExtra("bundlekey_bucketIndex", 0);
                startActivityForResult(intent, 0);
            }
        });

        // Shown pressed and disabled until EventsWaitAsyncTask finds at least one event.
        btnFindOne.setBackgroundResource(R.drawable.findonepressed);
        btnFindOne.setEnabled(false);

        // Start the Bucket 'AutoResetEvent' in an Async Task because
        // we are in the View Thread & don't want to block it (nor the app's other tasks)
        new EventsWaitAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

       //region MARK - Crashdata

        checkForCrashes();

        //endregion Crashdata

    }

    @Override
    public void onResume() {
        super.onResume();
        checkForUpdates();

        if (ReliveApplication.UserID != null) {
            startActivity(new Intent(this, HomeActivity.class));
            // finish removes this screen, so Back from HomeActivity does not return here.
            finish();
        }
        else {
            checkForUpdates();
        }
    }

     @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Every activity here is started with request code 0, so only the result code decides the
        // next step. RESULTCODE_AUTHENTICATED goes to HomeActivity, RESULT_OK opens sign-up, and anything else leaves
        // the user here.
        switch (resultCode) {
            case ReliveApplication.RESULTCODE_AUTHENTICATED:
                startActivity(new Intent(this, HomeActivity.class));
                finish();
                break;
            // Sign-up is also started with request code 0, so its result comes back through this
            // same switch.
            case RESULT_OK:
                Intent loadProfileIntent = new Intent(getApplicationContext(), SignUpActivity.class);
                startActivityForResult(loadProfileIntent, 0);
                break;
            default:
                // Do nothing
                break;
        }
    }

    //endregion Activity Callbacks

    //region Activity Helpers

    private class EventsAdapter extends ArrayAdapter<String> {

        /**
         * Resource 0 is passed because getView inflates each row's own layout.
         */
        public EventsAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public int getCount() {
            // Three fixed rows (two headers and the nearby row) plus a fourth that shows progress
            // until BucketBL completes. Once it completes with n events the count is 3 + n; for
            // example, 5 events give 8 rows.
            int count = 4;
            if (BucketBL.IsCompleted && BucketBL.listEvents.size() > 0) {
                count = 4 + BucketBL.listEvents.size() - 1;
            }
            return count;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = null;
            if(position == 0) {
                rowView = inflater.inflate(R.layout.listitem_header_happeningnearby, null);
            }
            else if(position == 1) {
                rowView = inflater.inflate(R.layout.listitem_eventnearby, null);
            }
            else if(position == 2) {
                rowView = inflater.inflate(R.layout.listitem_header_eventsdiscovered, null);
            }
            else if (position > 2) {
                // Before BucketBL completes, each row from position 3 up is a progress row, and
                // getCount keeps that to one row.
                if (!BucketBL.IsCompleted) {
                    rowView = inflater.inflate(R.layout.listitem_progress, null);
                }
                else {
                    rowView = inflater.inflate(R.layout.listitem_eventdiscovered, null);
                    TextView lblName = (TextView) rowView.findViewById(R.id.lblName);
                    // position - 4 + 1 is position - 3, so row 3 shows event 0 and, with 5 events,
                    // row 7 shows event 4.
                    lblName.setText(BucketBL.listEvents.get(position - 4 + 1).Name);
                }
            }
            return rowView;
        }
    }

    private class EventsWaitAsyncTask extends AsyncTask<Object, Void, Void> {

        @Override
        protected Void doInBackground(Object... params) {

            try {
                Log.d(getClass().getName(), "begin BucketBL.AutoResetEvent.wait()");
                // Waits at most 5 × 60 × 1000 = 300000 ms (five minutes). An exception is only
                // logged, and onPostExecute runs next in either case.
                BucketBL.AutoResetEvent.wait(5 * 60 * 1000);
                Log.d(getClass().getName(), "end BucketBL.AutoResetEvent.wait()");
            } catch (Exception ex) {
                Log.e(getClass().getName(), "error BucketBL.AutoResetEvent.wait()", ex);
            }

            return null;
        }

        protected void onPostExecute(Void res) {

            // Enables the button after any completion, timed out or not, as long as events were
            // found; otherwise it stays disabled.
            if (BucketBL.listEvents.size() > 0) {
                Button btnFindOne = (Button) findViewById(R.id.btnFindOne);
                btnFindOne.setEnabled(true);
                btnFindOne.setBackgroundResource(R.drawable.findonebutton);
            }
        }
    }

    //endregion Activity Helpers

}
