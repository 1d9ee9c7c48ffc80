/*
 * Lists the events that BucketBL finds in the camera roll and sends a tap on an event to the next
 * screen. onCreate binds EventsAdapter, which reads BucketBL.IsCompleted and BucketBL.listEvents
 * afresh for every count and row. It also starts EventsWaitAsyncTask, which refreshes the list
 * when it finishes. Tapping an event row opens EventFoundActivity with that event's index.
 * onActivityResult handles what child screens return: sign-up or success results rerun
 * AssetTrustResponseLoadTask for ReliveApplication.EventCode, which checks the code and the user's
 * membership before opening EventJoinConfirmActivity.
 */
package com.wellavel.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wellavel.R;
import com.wellavel.ReliveApplication;
import com.wellavel.api.APIClient;
import com.wellavel.api.AssetTrust;
import com.wellavel.api.AssetTrustResponse;
import com.wellavel.businessLogic.BucketBL;

public class EventFindActivity extends ActivityBase {

    private ListView _listView = null;
    private EventsAdapter _eventsAdapter = null;
    private AssetTrustResponse _assetTrustResponse = null;
    /**
     * Holds the single trust that a lookup matched; it is serialized to JSON for
     * EventJoinConfirmActivity.
     */
    private AssetTrust _assetTrust = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_find);

        setPhonePortraitOnly();

        getHeaderView().setTitle("Camera Roll");

        _listView = (ListView) findViewById(R.id.listView);

        _eventsAdapter = new EventsAdapter(this);
        _listView.setAdapter(_eventsAdapter);

        _listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Rows are told apart by view tags, not by position. A row carrying an AssetTrust
                // under imgProximity goes to the join confirmation, and one carrying an event
                // index under imgPicturePile goes to that event's page. The header and progress
                // rows carry neither tag, so tapping them does nothing.
                if (view.getTag(R.id.imgProximity) != null) {
                    Intent intent = new Intent(getApplicationContext(), EventJoinConfirmActivity.class);
                    android.os.Bundle bundle = new android.os.Bundle();
                    // The trust travels as JSON in the extras; the replace turns every two
                    // backslashes followed by a slash in the Gson output into one backslash and
                    // the slash.
                    bundle.putString("bundlekey_assetTrust", APIClient.getGson().toJson(view.getTag(R.id.imgProximity), AssetTrust.class).replace("\\\\/", "\\/"));
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 0);
                    finish();
                } else if (view.getTag(R.id.imgPicturePile) != null) {

                    Intent intent = new Intent(getApplicationContext(), EventFoundActivity.class);
                    android.os.Bundle bundle = new android.os.Bundle();
                    // The tag is the Integer index set in getView, read back through its text
                    // form. The row at list position 3 carries 2 and so opens listEvents.get(2).
                    bundle.putInt("bundlekey_bucketIndex", Integer.parseInt(view.getTag(R.id.imgPicturePile).toString()));
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 0);
                }
            }
        });

        // Fills the list once BucketBL signals that its scan is done. The wait runs on its own
        // thread, so it doesn't hold up the app's other tasks.
        new EventsWaitAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {

        // Every child is started with request code 0, so only the result code tells the cases
        // apart.
        switch (resultCode) {

            case RESULT_OK:
                // Keeps the progress dialog up until the lookup's onPostExecute dismisses it.
                showProgressDialog();
                new AssetTrustResponseLoadTask(this, ReliveApplication.EventCode).execute();
                break;

            // Passes the finish request on to this screen's own caller before closing, so the
            // chain of screens unwinds.
            case ReliveApplication.RESULTCODE_FINISH:
                setResult(ReliveApplication.RESULTCODE_FINISH);
                finish();
                break;

            case ReliveApplication.RESULTCODE_AUTHENTICATED:
                showProgressDialog();
                new AssetTrustResponseLoadTask(this, ReliveApplication.EventCode).execute();
                break;

            case 2: // invalid code

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Invalid code.");
                builder.create().show();
                break;

            // A child screen created an event, so this list closes without passing a result on.
            case ReliveApplication.RESULTCODE_EVENTCREATED:
                finish();
                break;
        }
    }

    /**
     * Searches the trust's members in order and stops at the first OwnerId equal to
     * ReliveApplication.UserID. When UserID is null no OwnerId equals it, so a signed-out user
     * never counts as joined and the lookup goes on to sign-up.
     */
    private boolean hasAlreadyJoined(AssetTrust assetTrust) {
        boolean hasAlreadyJoined = false;

        for (int i = 0; i < assetTrust.Members.size(); i++) {
            if (assetTrust.Members.get(i).OwnerId.equals(ReliveApplication.UserID)) {
                hasAlreadyJoined = true;
                break;
            }
        }

        return hasAlreadyJoined;
    }

    /**
     * Looks up an event by code off the UI thread, then picks the dialog or screen that follows on
     * the UI thread.
     */
    private class AssetTrustResponseLoadTask extends AsyncTask<Void, Void, AssetTrustResponse> {

        private Context _context;
        private String _eventCode;

        /**
         * The context must be the activity itself, because onPostExecute builds AlertDialogs with
         * it and those need an activity window.
         */
        public AssetTrustResponseLoadTask(Context context, String eventCode) {
            _context = context;
            _eventCode = eventCode;
        }

        @Override
        protected AssetTrustResponse doInBackground(Void... voids) {

            AssetTrustResponse assetTrustResponse;

            // Any failure of the lookup becomes a null result, which onPostExecute reports through
            // showMessageOffline.
            try {
                assetTrustResponse = APIClient.assetTrustLookup(_context, _eventCode);
            } catch (Exception ex) {
                Log.e(this.getClass().getName(), "error creating asset trust", ex);

                assetTrustResponse = null;
            }

            return assetTrustResponse;
        }

        @Override
        protected void onPostExecute(AssetTrustResponse assetTrustResponse) {

            // Dismissed before any branch, so the dialog closes on every outcome.
            dismissProgressDialog();

            if (assetTrustResponse != null) {

                // Zero matches mean the code is unknown and exactly one is handled below. Two or
                // more fall through both branches and leave the screen as it is, with no message.
                if (assetTrustResponse.Values.size() == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(_context);
                    builder.setTitle("Error");
                    builder.setMessage("Invalid event code.");
                    builder.create().show();

                } else if (assetTrustResponse.Values.size() == 1) {

                    if (hasAlreadyJoined(assetTrustResponse.Values.get(0))) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(_context);
                        builder.setTitle("Error");
                        builder.setMessage("You have already joined this event.");
                        builder.create().show();

                    } else {
                        _assetTrust = assetTrustResponse.Values.get(0);

                        // With no user yet, sign-up comes first. Its result code arrives in
                        // onActivityResult, where RESULT_OK or RESULTCODE_AUTHENTICATED repeats this lookup.
                        if (ReliveApplication.UserID == null) {
                            startActivityForResult(new Intent(getApplicationContext(), SignUpActivity.class), 0);

                        } else {
                            Intent intent = new Intent(getApplicationContext(), EventJoinConfirmActivity.class);
                            android.os.Bundle bundle = new android.os.Bundle();
                            bundle.putString("bundlekey_assetTrust", APIClient.getGson().toJson(_assetTrust, AssetTrust.class).replace("\\\\/", "\\/"));
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 0);
                            finish();
                        }
                    }
                }

            } else {
                showMessageOffline();
            }
        }
    }

    /**
     * Blocks a pool thread on BucketBL.AutoResetEvent, then refreshes the list on the UI thread.
     */
    private class EventsWaitAsyncTask extends AsyncTask<Object, Void, Void> {

        protected Void doInBackground(Object... objects) {
            try {
                Log.d(this.getClass().getName(), "begin BucketBL.AutoResetEvent.wait()");
                BucketBL.AutoResetEvent.wait(300000);
                Log.d(this.getClass().getName(), "end BucketBL.AutoResetEvent.wait()");
            } catch (Exception ex) {
                // The exception is only logged, so onPostExecute still runs and the adapter
                // re-reads BucketBL however the wait ended.
                Log.e(this.getClass().getName(), "error BucketBL.AutoResetEvent.wait()", ex);
            }

            return null;
        }

        protected void onPostExecute(Void _void) {
            Log.d(this.getClass().getName(), "_eventsAdapter.notifyDataSetChanged()");
            // getCount and getView read BucketBL on each call, so this call alone makes the
            // finished results appear.
            _eventsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Keeps no items of its own, since nothing is added to the ArrayAdapter's list. It overrides
     * getCount and getView to read BucketBL.listEvents directly.
     */
    private class EventsAdapter extends ArrayAdapter<String> {

        public EventsAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public int getCount() {
            // Position 0 is the header. Until BucketBL.IsCompleted, or while there are no events,
            // only the header is counted; after that one row follows for each of listEvents.
            int count = 1;

            if (BucketBL.IsCompleted && BucketBL.listEvents.size() > 0) {
                count += BucketBL.listEvents.size();
            }

            return count;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            int length = BucketBL.IsCompleted ? BucketBL.listEvents.size() : 0;

            View view;

            if (position == 0) {
                // Each position inflates a new view and convertView is ignored, so a row never
                // keeps a tag from earlier use.
                view = layoutInflater.inflate(R.layout.listitem_header_eventsdiscovered, null);
            } else {

                if (!BucketBL.IsCompleted) {
                    // Any row after the header shows the progress layout while BucketBL is not
                    // complete.
                    view = layoutInflater.inflate(R.layout.listitem_progress, null);

                } else {
                    view = layoutInflater.inflate(R.layout.listitem_eventdiscovered, null);

                    TextView lblName = (TextView) view.findViewById(R.id.lblName);
                    lblName.setText(BucketBL.listEvents.get(position - 1).Name);

                    // Stores the listEvents index, one less than the list position because of the
                    // header; onItemClick reads it back.
                    view.setTag(R.id.imgPicturePile, position - 1);
                }
            }

            return view;
        }

    }
}
