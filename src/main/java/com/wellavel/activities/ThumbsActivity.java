/*
 * Shows the photo assets of one asset trust, or of one story's parts, as a grid of thumbnails.
 * Toolbar buttons open the detail, invite, camera, add and share screens for the same trust. Each
 * load runs in ThumbsLoadTask, which reads the local database off the main thread; then, on the
 * main thread, it sets the empty-state panels and the countdown, hands the list to the adapter and
 * lays out the grid through render. In share mode a thumb's touch goes to a GestureDetector that
 * toggles selection in the shared ReliveApplication list; otherwise a click opens AssetActivity
 * for that thumb. While the event has not begun and no assets exist, CountdownUpdateTask and
 * ThumbsLoadTask start each other about once a second until the screen pauses.
 */
package com.wellavel.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellavel.R;
import com.wellavel.ReliveApplication;
import com.wellavel.adapters.AssetGridAdapter;
import com.wellavel.api.PhotoAsset01;
import com.wellavel.api.Story;
import com.wellavel.businessLogic.ClientBL;
import com.wellavel.data.ReliveDatabaseAdapter;
import com.wellavel.util.ThreadUtility;
import com.wellavel.widgets.HeaderView;

import java.util.ArrayList;
import java.util.Date;

public class ThumbsActivity extends ActivityBase {

    /**
     * Set to this activity in onCreate; ThumbsLoadTask uses it to open the database reader from
     * its background thread.
     */
    private Context _context = null;

    //region Views

    private GridView _gridThumbs = null;
    /**
     * Built in onCreate with the thumb click and touch listeners; each successful load hands it
     * the new list, and render sets its cell width.
     */
    private AssetGridAdapter _assetGridAdapter = null;
    /**
     * _layoutWillBegin holds the countdown made of _lblInterval and the two counter labels;
     * _layoutStartAdding is the prompt for an empty list once the begin date has passed.
     */
    private RelativeLayout _layoutWillBegin = null;
    private RelativeLayout _layoutStartAdding = null;
    private TextView _lblInterval = null;
    private TextView _lblCounterLeft = null;
    private TextView _lblCounterRight = null;
    private TextView _lblEventStatus = null;

    //endregion Views

    //region Members

    private String _clientID = null;
    /**
     * When non-null, loads take the assets of this story's parts instead of querying the asset
     * trust.
     */
    private String _storyID = null;
    private String _assetTrustID = null;
    private String _assetTrustName = null;
    /**
     * These extreme defaults stand when the bundle gives no dates: _dateBegin is then always
     * before now and _dateEnd always after, so the countdown never shows.
     */
    private Date _dateBegin = new Date(Long.MIN_VALUE);
    private Date _dateEnd = new Date(Long.MAX_VALUE);
    /**
     * Tag of the thumb last touched in share mode, written by the touch listener before the
     * gesture detector runs so that the tap callbacks can find the asset.
     */
    private String _assetIDTouched = null;

    /**
     * Starts at creation time, so the 400 ms guard in onDoubleTapEvent also ignores a double tap
     * within 400 ms of the screen being created.
     */
    private Date _dateLastDoubleTap = new Date();

    private GestureDetector _gestureDetector = null;
    /** The countdown's pending reload, so only one runs at a time. */
    private CountdownUpdateTask _countdownUpdateTask = null;
    /**
     * Read by CountdownUpdateTask to decide whether to start the next reload.
     */
    private boolean _paused = false;
    private final byte TAG_OPTION_CAMERA = 0;
    private final byte TAG_OPTION_ADD = 1;
    private final byte TAG_OPTION_SHARE = 2;
    private final byte TAG_OPTION_REMOVE = 3;
    private final byte TAG_OPTION_INFO = 4;


    //endregion Members

    //region Activity Callbacks

    @Override
    public void onCreate(Bundle instance) {
        super.onCreate(instance);
        setContentView(R.layout.thumbs);
        _context = this;
        // Runs before the views are wired because the header title and every button's extras read
        // the fields it fills.
        loadBundle();

        _layoutWillBegin = (RelativeLayout) findViewById(R.id.layoutWillBegin);
        _layoutStartAdding = (RelativeLayout) findViewById(R.id.layoutStartAdding);
        _lblInterval = (TextView) findViewById(R.id.lblInterval);
        _lblCounterLeft = (TextView) findViewById(R.id.lblCounterLeft);
        _lblCounterRight = (TextView) findViewById(R.id.lblCounterRight);
        _lblEventStatus = (TextView) findViewById(R.id.lblEventStatus);

        // Listeners for thumb grid
        _gestureDetector = new GestureDetector(ThumbsActivity.this, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                //Select a photo
                Log.i(this.getClass().getName(), "SINGLE TAP");
                // Toggles the touched asset in the application-wide selection, then redraws so the
                // adapter can show the new selection state.
                PhotoAsset01 assetTouched = getTouchedAsset();

                ReliveApplication.ListAssetSelectedToggle(assetTouched);
                _assetGridAdapter.notifyDataSetChanged();

                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                Log.i(this.getClass().getName(), "DOUBLE TAP");

                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                Log.i(this.getClass().getName(), "DOUBLE TAP event");
                // onDoubleTapEvent fires for each event of the second tap (down, any moves, up),
                // so the 400 ms gap lets only the first of them through. Example: with the last
                // open at t=0, events at 1000, 1010 and 1100 ms pass only at 1000, which resets
                // the mark to 1000. The passing event also toggles the selection through
                // onSingleTapUp before opening AssetActivity.
                if(new Date().getTime() - _dateLastDoubleTap.getTime() > 400) {
                    onSingleTapUp(e);
                    Log.i(this.getClass().getName(), "onDoubleTapEvent " + (new Date().getTime() - _dateLastDoubleTap.getTime()));
                    _dateLastDoubleTap = new Date();

                    ReliveApplication.AssetIDCurrent = _assetIDTouched;
                    Intent intent = new Intent(getApplicationContext(), AssetActivity.class);
                    intent.putExtra("bundlekey_assettrustid", _assetTrustID);
                    startActivity(intent);
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Log.i(this.getClass().getName(), "SINGLE TAP CONFIRMED");

                return false;
            }
        });

        final View.OnTouchListener touchListenerThumb = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches feed the detector only in share mode. Returning false leaves the event
                // to the view, so the click listener still runs, and that listener acts only
                // outside share mode.
                if(ReliveApplication.ShareMode) {
                    _assetIDTouched = v.getTag().toString();
                    _gestureDetector.onTouchEvent(event);
                }
                return false;
            }
        };

        final View.OnClickListener clickListenerThumb = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Outside share mode a click opens AssetActivity at the clicked thumb's tag and
                // passes the trust ID along.
                if(!ReliveApplication.ShareMode) {
                    ReliveApplication.AssetIDCurrent = v.getTag().toString();
                    Intent intent = new Intent(getApplicationContext(), AssetActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putString("bundlekey_assettrustid", _assetTrustID);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        };

        _assetGridAdapter = new AssetGridAdapter(this, clickListenerThumb, touchListenerThumb);
        _gridThumbs = (GridView) findViewById(R.id.gridThumbs);
        _gridThumbs.setVisibility(View.VISIBLE);
        _gridThumbs.setAdapter(_assetGridAdapter);

        // Listeners for buttons
        Button btnInfo = (Button) findViewById(R.id.btnInfo);
        Button btnInvite = (Button) findViewById(R.id.btnInvite);
        Button btnCamera = (Button) findViewById(R.id.btnCamera);
        Button btnAdd = (Button) findViewById(R.id.btnAdd);
        Button btnShare = (Button) findViewById(R.id.btnShare);

        btnInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("bundlekey_assettrustid", _assetTrustID);
                bundle.putString("bundlekey_assettrustname", _assetTrustName);
                Intent intent = new Intent(getApplicationContext(), EventDetailActivity.class);
                intent.putExtras(bundle);
                // Unlike the other buttons, this one starts its screen for a result, so a
                // RESULTCODE_FINISH from the detail screen reaches onActivityResult and closes
                // this screen too.
                startActivityForResult(intent, 0);
            }
        });

        btnInvite.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("bundlekey_assettrustid", _assetTrustID);
                bundle.putString("bundlekey_assettrustname", _assetTrustName);
                Intent intent = new Intent(getApplicationContext(), EventInviteActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // Without a camera the button gets the pressed drawable and no listener, so tapping it
        // does nothing.
        if(ClientBL.hasCamera(this)) {
            btnCamera.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("bundlekey_assettrustid", _assetTrustID);
                    Intent intent = new Intent(getApplicationContext(), TakePicturesActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }
        else {
            btnCamera.setBackgroundResource(R.drawable.toolbarcamerapressed);
        }

        btnAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("bundlekey_assettrustid", _assetTrustID);
                bundle.putString("bundlekey_assettrustname", _assetTrustName);
                Intent intent = new Intent(getApplicationContext(), AddPicturesActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("bundlekey_assettrustid", _assetTrustID);
                bundle.putString("bundlekey_assettrustname", _assetTrustName);
                Intent intent = new Intent(getApplicationContext(), SharePicturesActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        HeaderView headerView = getHeaderView();
        headerView.setHeaderButtonLeft(null);
        headerView.setHeaderButtonRight(null);
        headerView.setTitle(_assetTrustName);


        // The dialog is dismissed in ThumbsLoadTask.onPostExecute on both the success and the
        // failure path.
        this.showProgressDialog();
        new ThumbsLoadTask(true).execute();
    }

    /**
     * Scans ReliveApplication.ListAsset in order for the first asset whose Id equals
     * _assetIDTouched and returns null when none matches; the result goes straight to the
     * selection toggle.
     */
    private PhotoAsset01 getTouchedAsset() {
        PhotoAsset01 assetTouched = null;

        for(int i = 0; i < ReliveApplication.ListAsset.size(); i++) {
            if(ReliveApplication.ListAsset.get(i).Id.equals(_assetIDTouched)) {
                assetTouched = ReliveApplication.ListAsset.get(i);
                break;
            }
        }

        return assetTouched;
    }

    @Override
    public void onResume() {
        super.onResume();
        _paused = false;
        // Each return to this screen leaves share mode and reloads, because the list may have
        // changed in another activity. The reload also starts the countdown again.
        ReliveApplication.ShareMode = false;
        new ThumbsLoadTask(true).execute();
        ReliveApplication.ResetEventImport.set();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The countdown's reloads rest while the screen is away.
        _paused = true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the column count and cell width for the new display width and scrolls again.
        render(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULTCODE_FINISH result from the started activity closes this screen as well.
        if (resultCode == ReliveApplication.RESULTCODE_FINISH) {
            finish();
        }
    }

    //endregion Activity Callbacks

    //region Private Helpers

    private void loadBundle() {

        // Each key is optional: a missing key, or no extras at all, leaves the field at its
        // initial value, null for the IDs and name and the extreme dates above.
        Bundle b = this.getIntent().getExtras();
        if (b != null) {

            if (b.containsKey("bundlekey_clientID")) {
                _clientID = b.getString("bundlekey_clientID");
            }

            if (b.containsKey("bundlekey_storyID")) {
                _storyID = b.getString("bundlekey_storyID");
            }

            if (b.containsKey("bundlekey_assettrustid")) {
                _assetTrustID = b.getString("bundlekey_assettrustid");
            }

            if (b.containsKey("bundlekey_assettrustname")) {
                _assetTrustName = b.getString("bundlekey_assettrustname");
            }

            if (b.containsKey("bundlekey_dateBegin")) {
                _dateBegin = new Date(b.getLong("bundlekey_dateBegin"));
            }

            if (b.containsKey("bundlekey_dateEnd")) {
                _dateEnd = new Date(b.getLong("bundlekey_dateEnd"));
            }
        }
    }

    /**
     * With recalculate true, fits as many 120 dp columns as the screen width allows and scrolls
     * toward the end of the grid; with false it only redraws. Example: widthPixels 1080 at density
     * 3 gives 360 px per target cell, 3 columns and a 360 px cell width.
     */
    private void render(boolean recalculate) {
        if(recalculate) {
            DisplayMetrics dm = this.getResources().getDisplayMetrics();
            float pixels = 120 * dm.density;
            final int columns = (int) (dm.widthPixels / pixels);
            // Both operands are int, so the width is cut to whole pixels before it becomes a
            // float: 1000 px at density 2.75 gives 330 px per target, 3 columns and a cell width
            // of 333.0 rather than 333.33.
            final float cellWidth = dm.widthPixels / columns;
            _gridThumbs.setNumColumns(columns);
            _gridThumbs.setColumnWidth((int) cellWidth);
            _assetGridAdapter.setCellWidth(cellWidth);
            // Only full rows count: 10 assets in 3 columns give 3 rows and 3 × 360 = 1080 px of
            // thumbs, so a grid 1500 px tall yields an offset of −420.
            int rows = _gridThumbs.getAdapter().getCount() / columns;
            float pixelsThumbs = rows * cellWidth;
            float pixelsGrid = _gridThumbs.getHeight();
            // The first item of the row at the scroll offset that brings the last full row to the
            // grid's bottom.
            _gridThumbs.setSelection(ReliveApplication.firstItemOfRowAt(pixelsThumbs - pixelsGrid, cellWidth, columns));
        }
        // Runs in both cases so the adapter redraws with its current list.
        _assetGridAdapter.notifyDataSetChanged();
    }

    //endregion Private Helpers

    //region Activity Helpers

    public void itemSynchronized(ActivityBase.SynchronizedItemType synchronizedItemType, Object object) {
        Log.d(this.getClass().getName(), "itemSynchronized " + synchronizedItemType);

        // Every synchronised item type except IMAGE_THUMB and IMAGE triggers a reload that keeps
        // the current column layout.
        if(synchronizedItemType != ActivityBase.SynchronizedItemType.IMAGE_THUMB && synchronizedItemType != ActivityBase.SynchronizedItemType.IMAGE)
            new ThumbsLoadTask(false).execute();

    }

    //endregion Activity Helpers

    //region Async


    public class ThumbsLoadTask extends AsyncTask<Void, Void, ArrayList<PhotoAsset01>> {

        /**
         * onCreate and onResume pass true to re-fit the columns and scroll. Sync and countdown
         * reloads pass false, so the grid is only redrawn.
         */
        private boolean _recalculate = false;

        public ThumbsLoadTask(boolean recalculate) {
            _recalculate = recalculate;
        }

        @Override
        protected ArrayList<PhotoAsset01> doInBackground(Void... ob) {
            ArrayList<PhotoAsset01> listAsset;

            try {
                ReliveDatabaseAdapter rda = ReliveDatabaseAdapter.getReadInstance(_context);

                // Without a story ID the assets come from the database for the client and asset
                // trust, sorted "asc"; with one, they are the assets of the story's parts in part
                // order.
                if(_storyID == null) {
                    listAsset = rda.getAssets(_clientID, null, _assetTrustID, null, null, "asc");
                }
                else {
                    listAsset = new ArrayList<>();
                    Story story = rda.storyGet(_storyID);
                    for (int i = 0; i < story.Parts.size(); i++) {
                        // A part whose Asset is not a PhotoAsset01 throws ClassCastException here,
                        // which the catch below turns into a null result.
                        listAsset.add((PhotoAsset01) story.Parts.get(i).Asset);
                    }

                }
            } catch (Exception ex) {
                // On any failure the task returns null instead of a list, and the screen stays as
                // it was.
                Log.d(this.getClass().getName(), "", ex);
                return null;
            }
            return listAsset;
        }


        protected void onPostExecute(ArrayList<PhotoAsset01> listAsset) {
            // Null means the load failed: only the dialog is dismissed, and the panels, labels and
            // grid keep what they showed.
            if (listAsset == null) {
                dismissProgressDialog();
                return;
            }
            // Show Message or Take Pictures
            if (listAsset.size() == 0 && _dateBegin.before(new Date())) {
                _layoutStartAdding.setVisibility(View.VISIBLE);
            }
            else {
                _layoutStartAdding.setVisibility(View.GONE);
            }

            // Event Status Text
            if (listAsset.size() == 0 && _dateBegin.before(new Date()) && _dateEnd.after(new Date())) {
                _lblEventStatus.setText("Your event has started!");
            }
            else if(listAsset.size() == 0 && _dateEnd.before(new Date())) {
                _lblEventStatus.setText("Your event ended.");
            }
            else {
                _lblEventStatus.setText("");
            }

            // Show Will Begin Message And Countdown
            if(listAsset.size() == 0 && _dateBegin.after(new Date())) {
                _layoutWillBegin.setVisibility(View.VISIBLE);

                // The largest unit that the remaining time exceeds is chosen. At 60 s or less
                // refinedValue stays 0 and _lblInterval keeps its earlier text. Example: 200000 s
                // is over 86400 but not over 604800, so 200000 / 86400 gives 2 Days.
                long secondsLeft = (_dateBegin.getTime() - (new Date()).getTime()) / 1000;
                int refinedValue = 0;
                if(secondsLeft > 604800) {
                    refinedValue = (int) (secondsLeft / 604800);
                    _lblInterval.setText("Weeks");
                }
                else if (secondsLeft > 86400) {
                    refinedValue = (int) (secondsLeft / 86400);
                    _lblInterval.setText("Days");
                }
                else if (secondsLeft > 3600) {
                    refinedValue = (int) (secondsLeft / 3600);
                    _lblInterval.setText("Hours");
                }
                else if (secondsLeft > 60) {
                    refinedValue = (int) (secondsLeft / 60);
                    _lblInterval.setText("Minutes");
                }
                // The right label shows the last digit and the left one everything before it, so 2
                // shows as 0 and 2, 15 as 1 and 5, and 150 as 15 and 0.
                _lblCounterLeft.setText(Integer.toString(refinedValue / 10));
                _lblCounterRight.setText(Integer.toString(refinedValue % 10));

                // Each countdown pass schedules a reload one second later. That reload starts
                // another countdown, so the display refreshes every second until the event begins,
                // assets appear or the screen pauses. A pass already pending is not doubled.
                if (_countdownUpdateTask == null) {
                    _countdownUpdateTask = new CountdownUpdateTask();
                    _countdownUpdateTask.execute();
                }
            }
            else {
                _layoutWillBegin.setVisibility(View.GONE);
            }

            // Handed over on every successful load, empty or not, before render redraws.
            _assetGridAdapter.setListAsset(listAsset);

            render(_recalculate);

            dismissProgressDialog();
        }

    }

    public class CountdownUpdateTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... dummy) {
            // execute() runs on AsyncTask's default serial executor, so any other task started
            // with execute() in the process waits behind this one-second sleep.
            ThreadUtility.sleep(1000);

            return null;
        }

        @Override
        protected void onPostExecute(Void res) {
            // Cleared first so the reload's own onPostExecute can schedule the next pass.
            _countdownUpdateTask = null;
            if (!_paused)
                new ThumbsLoadTask(false).execute();
        }

    }

    //endregion Async

}
