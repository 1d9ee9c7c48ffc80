/*
 * Shows the pictures of one event found by BucketBL in a thumbnail grid and lets the user create
 * that event on the server or move to another found event. The bundlekey_bucketIndex extra chooses
 * the event as an index into BucketBL.listEvents, so callers must pass an index within that list.
 * Moving to another event opens a new instance with a new index and finishes this one.
 * EventCreateTask creates the event, either at once for a signed-in user or after sign-up returns
 * RESULTCODE_AUTHENTICATED to onActivityResult. On success it returns RESULTCODE_EVENTCREATED to
 * the caller.
 */
package com.wellavel.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.wellavel.R;
import com.wellavel.ReliveApplication;
import com.wellavel.adapters.AssetGridAdapter;
import com.wellavel.api.APIClient;
import com.wellavel.api.AssetTrustResponse;
import com.wellavel.api.PhotoAsset01;
import com.wellavel.businessLogic.AssetBL;
import com.wellavel.businessLogic.AssetTrustBL;
import com.wellavel.businessLogic.BucketBL;
import com.wellavel.businessLogic.ValueObjects.EventInfo;
import com.wellavel.businessLogic.ValueObjects.PictureInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

public class EventFoundActivity extends ActivityBase {

    private GridView _gridThumbs = null;
    private AssetGridAdapter _assetGridAdapter = null;
    /**
     * Index into BucketBL.listEvents for the event shown; Find Another advances it before
     * launching the next instance.
     */
    private int _bucketIndex = 0;
    private EventInfo _eventInfo = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_found);

        // getExtras() must hold the index set by EventFindActivity or by another instance of this
        // screen.
        _bucketIndex = getIntent().getExtras().getInt("bundlekey_bucketIndex");

        setPhonePortraitOnly();

        _eventInfo = BucketBL.listEvents.get(_bucketIndex);
        getHeaderView().setTitle(_eventInfo.Name);

        // HEADER STUFF
        final Button btnFindAnother = (Button) findViewById(R.id.btnFindAnother);
        final Button btnCreateEvent = (Button) findViewById(R.id.btnCreateEvent);
        final Button btnPrevious = (Button) findViewById(R.id.btnPrevious);
        final Button btnNext = (Button) findViewById(R.id.btnNext);

        // Only Find Another and Create Event stay in the header. Create Event is pinned to the
        // parent's right edge, and its params are set back below so the rule takes effect.
        RelativeLayout.LayoutParams layoutParamsCreateEvent = (RelativeLayout.LayoutParams) btnCreateEvent.getLayoutParams();

        btnFindAnother.setVisibility(View.VISIBLE);

        layoutParamsCreateEvent.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        btnPrevious.setVisibility(View.GONE);
        btnNext.setVisibility(View.GONE);

        btnCreateEvent.setLayoutParams(layoutParamsCreateEvent);

        btnFindAnother.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps to the first event after the last: with 3 events, index 2 becomes 0. The
                // screen replaces itself, so only one instance stays open, and hands its caller on
                // to the new one, which returns the result in its place.
                _bucketIndex++;

                if (_bucketIndex == BucketBL.listEvents.size())
                    _bucketIndex = 0;

                Intent intent = new Intent(getApplicationContext(), EventFoundActivity.class);
                intent.putExtra("bundlekey_bucketIndex", _bucketIndex);
                intent.putExtra("bundlekey_showPrevNext", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
                finish();
            }
        });

        // Next and Previous start a new instance one index away and close this one; both buttons
        // are set to GONE above.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), EventFoundActivity.class);
                intent.putExtra("bundlekey_bucketIndex", _bucketIndex + 1);
                intent.putExtra("bundlekey_showPrevNext", true);
                startActivityForResult(intent, 0);
                finish();
            }
        });

        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), EventFoundActivity.class);
                intent.putExtra("bundlekey_bucketIndex", _bucketIndex - 1);
                intent.putExtra("bundlekey_showPrevNext", true);
                startActivityForResult(intent, 0);
                finish();
            }
        });

        btnCreateEvent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Signed-in users create the event at once. Otherwise sign-up runs first without
                // local import, and its RESULTCODE_AUTHENTICATED result starts creation in onActivityResult.
                if (ReliveApplication.UserID != null) {
                    showProgressDialog();
                    new EventCreateTask(getApplicationContext()).execute();

                } else {
                    Intent intent = new Intent(getApplicationContext(), SignUpActivity.class);
                    intent.putExtra("bundlekey_skipLocalImport", true);
                    startActivityForResult(intent, 0);
                }
            }

        });

        _gridThumbs = (GridView) findViewById(R.id.gridThumbs);
        _assetGridAdapter = new AssetGridAdapter(this);
        _gridThumbs.setAdapter(_assetGridAdapter);

        // Start Grid Math section
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Aims at columns of at least 120 dp: density turns 120 dp into pixels and only whole
        // columns that fit are kept. On a screen 1080 pixels wide at density 3, 120 dp is 360 px,
        // which gives 3 columns of 1080 / 3 = 360 px. The width is divided as ints before it
        // becomes a float, so leftover pixels are dropped.
        float dpWidth = displayMetrics.density * 120;
        int numColumns = (int) (displayMetrics.widthPixels / dpWidth);
        float dpPixelsColumnWidth = displayMetrics.widthPixels / numColumns;

        _gridThumbs.setNumColumns(numColumns);
        _gridThumbs.setColumnWidth((int) dpPixelsColumnWidth);
        _assetGridAdapter.setCellWidth(dpPixelsColumnWidth);

        // Only full rows count, so 10 thumbnails in 3 columns give 3 rows, or 1080 px of
        // thumbnails at 360 px a row. Taking away the grid's own height gives the offset at which
        // the last rows fill the grid.
        int childCount = _gridThumbs.getAdapter().getCount();
        int rowCount = childCount / numColumns;
        float dpPixelsHeightThumbs = rowCount * dpPixelsColumnWidth;
        float dpPixelsHeightGrid = _gridThumbs.getHeight();
        int scrollToY = (int) dpPixelsHeightThumbs - (int) dpPixelsHeightGrid;
        // setSelection takes an item position: the first item of the row at that offset.
        _gridThumbs.setSelection(ReliveApplication.firstItemOfRowAt(scrollToY, dpPixelsColumnWidth, numColumns));

        // Assign sections of images to thumbnail grid.
        _assetGridAdapter.setListPictureInfo(_eventInfo.Pictures);

        // Repeats the measurement now that the event's pictures are in the adapter, then refreshes
        // the grid.
        render(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {

        // Only the result that sign-up sends for Create Event leads anywhere; every other result
        // code is ignored here.
        if (resultCode == ReliveApplication.RESULTCODE_AUTHENTICATED) {
            showProgressDialog();
            new EventCreateTask(getApplicationContext()).execute();
        }
    }

    /**
     * With recalculate true, repeats onCreate's column and scroll calculation against the
     * adapter's current count before notifying it. With false, it only refreshes the grid.
     */
    private void render(boolean recalculate) {

        if (recalculate) {

            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

            float dpWidth = displayMetrics.density * 120;
            int numColumns = (int) (displayMetrics.widthPixels / dpWidth);
            float dpPixelsColumnWidth = displayMetrics.widthPixels / numColumns;

            _gridThumbs.setNumColumns(numColumns);
            _gridThumbs.setColumnWidth((int) dpPixelsColumnWidth);
            _assetGridAdapter.setCellWidth(dpPixelsColumnWidth);

            int childCount = _gridThumbs.getAdapter().getCount();
            int rowCount = childCount / numColumns;
            float dpPixelsHeightThumbs = rowCount * dpPixelsColumnWidth;
            float dpPixelsHeightGrid = _gridThumbs.getHeight();
            int scrollToY = (int) dpPixelsHeightThumbs - (int) dpPixelsHeightGrid;
            _gridThumbs.setSelection(ReliveApplication.firstItemOfRowAt(scrollToY, dpPixelsColumnWidth, numColumns));
        }

        _assetGridAdapter.notifyDataSetChanged();
    }

    /**
     * On a background thread, imports the event's pictures, creates the event on the server and
     * queues the imported assets for it. Any failure gives a null result.
     */
    private class EventCreateTask extends AsyncTask<Void, Void, AssetTrustResponse> {

        /**
         * Holds the application context, which is used here only for imports and API calls, never
         * for dialogs.
         */
        private Context _context;

        public EventCreateTask(Context context) {
            _context = context;
        }

        @Override
        protected AssetTrustResponse doInBackground(Void... params) {

            // Date's getYear counts from 1900, so adding 1900 gives the calendar year. The
            // calendar starts at local midnight today, and the key expires three months later. If
            // the later month is shorter, add clamps the day, so day 31 becomes day 30 of a 30-day
            // month.
            GregorianCalendar gregorianCalendarKeyExpires = new GregorianCalendar(new Date().getYear() + 1900, new Date().getMonth(), new Date().getDate());
            gregorianCalendarKeyExpires.add(GregorianCalendar.MONTH, 3);

            ArrayList<PhotoAsset01> listAsset = new ArrayList<PhotoAsset01>();

            AssetTrustResponse assetTrustResponse;

            try {
                // A single failed import ends the whole task through the catch below, and no event
                // is created.
                for (PictureInfo pictureInfo : _eventInfo.Pictures) {
                    listAsset.add(AssetBL.importAssetFromLibrary(_context, pictureInfo.ID, pictureInfo.BucketName, pictureInfo.TimeTaken.getTime(), pictureInfo.Path, Uri.parse("file://" + pictureInfo.Path), true));
                }

                // The start and end times come from the first and last pictures, so the list order
                // decides the range. An empty list makes get(0) throw, which the catch turns into
                // a null result.
                assetTrustResponse = APIClient.assetTrustCreate(_context,
                        _eventInfo.Name,
                        _eventInfo.Pictures.get(0).TimeTaken,
                        _eventInfo.Pictures.get(_eventInfo.Pictures.size() - 1).TimeTaken,
                        gregorianCalendarKeyExpires.getTime(),
                        false,
                        0d,
                        0d);

                // The trust is stored locally only when the server returns exactly one. The next
                // line reads Values.get(0) either way, so an empty Values throws there and also
                // ends in a null result.
                if (assetTrustResponse.Values.size() == 1) {
                    AssetTrustBL.upsertTrust(_context, assetTrustResponse.Values.get(0));
                }

                AssetTrustBL.enqueueInclusionAssets(_context, assetTrustResponse.Values.get(0).Id, listAsset, listAsset);

            } catch (Exception ex) {
                Log.e(this.getClass().getName(), "error creating asset trust", ex);

                assetTrustResponse = null;
            }

            return assetTrustResponse;
        }

        @Override
        protected void onPostExecute(AssetTrustResponse assetTrustResponse) {

            dismissProgressDialog();

            // Cleared on every outcome, success or failure.
            ReliveApplication.SkipLocalImport = false;

            if (assetTrustResponse != null) {

                // EventFindActivity's onActivityResult closes on RESULTCODE_EVENTCREATED. Any other non-null
                // response leaves this screen open with no message.
                if (assetTrustResponse.Values.size() == 1) {
                    ReliveApplication.ReconcileTrusts = true;
                    ReliveApplication.ResetEventSynchronization.set();
                    setResult(ReliveApplication.RESULTCODE_EVENTCREATED);
                    finish();
                }

            } else {
                showMessageOffline();
            }
        }
    }
}
