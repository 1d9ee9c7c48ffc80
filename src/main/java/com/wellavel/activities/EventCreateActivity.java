/*
 * Runs an event-creation form with a name field, two rows showing begin and end times, preset
 * buttons for today, tomorrow and the coming weekend, and a discoverable checkbox that is hidden
 * when no GPS fix is cached. The two calendar fields are shared state: presets, picker callbacks
 * and the list adapter replace or read them, and each change is followed by refreshing the adapter
 * and calling validate. Create runs EventCreateTask when a user ID is set, otherwise it goes
 * through sign-up and resumes in onActivityResult. A single-result response is stored, flagged for
 * synchronization and handed to the invite screen, and this screen closes.
 */
package com.wellavel.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.googlecode.melvono.widgets.DateSlider.DateSlider;
import com.googlecode.melvono.widgets.DateSlider.DateTimeSlider;
import com.wellavel.R;
import com.wellavel.ReliveApplication;
import com.wellavel.api.APIClient;
import com.wellavel.api.AssetTrustResponse;
import com.wellavel.businessLogic.AssetTrustBL;
import com.wellavel.widgets.HeaderView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class EventCreateActivity extends ActivityBase {

    /**
     * Dialog IDs for the two pickers: getView tags row 0 with BEGIN and row 1 with END, and
     * onCreateDialog switches on the same values.
     */
    private static final int DEFAULTDATESELECTOR_BEGIN = 0;
    private static final int DEFAULTDATESELECTOR_END = 1;

    private EditText _txtEventName = null;
    private Button _btnCreateEvent = null;
    private BeginEndAdapter _beginEndAdapter = null;
    /**
     * Begin and end of the event; presets and picker callbacks replace these objects, and the
     * adapter, validate and EventCreateTask read them.
     */
    private Calendar _calendarBegin = null;
    private Calendar _calendarEnd = null;
    private Button _btnToday = null;
    private Button _btnTomorrow = null;
    private Button _btnThisWeekend = null;
    private CheckBox _chkDiscoverable = null;

    /**
     * Last known GPS coordinates; with no fix they stay 0.0 and are still sent to
     * assetTrustCreate.
     */
    private double _latitude;
    private double _longitude;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.event_create);

        super.onCreate(savedInstanceState);

        setPhonePortraitOnly();

        HeaderView headerView = this.getHeaderView();
        headerView.setTitle("Create an Event");
        headerView.setHeaderButtonLeft(null);
        headerView.setHeaderButtonRight(null);

        this._txtEventName = (EditText) this.findViewById(R.id.txtEventName);
        this._btnCreateEvent = (Button) this.findViewById(R.id.btnCreateEvent);
        ListView listViewEventTime = (ListView) this.findViewById(R.id.listViewEventTime);
        this._btnToday = (Button) this.findViewById(R.id.btnToday);
        this._btnTomorrow = (Button) this.findViewById(R.id.btnTomorrow);
        this._btnThisWeekend = (Button) this.findViewById(R.id.btnThisWeekend);
        this._chkDiscoverable = (CheckBox) this.findViewById(R.id.chkDiscoverable);

        // getCount is fixed at 2, so the adapter needs no backing list and is given null.
        this._beginEndAdapter = new BeginEndAdapter(this, null);
        listViewEventTime.setAdapter(this._beginEndAdapter);
        listViewEventTime.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent, View rowView, int position, long id){
                // The row tag holds the dialog ID that getView stored: 0 opens the begin picker, 1
                // opens the end picker. The cached dialog is dropped first, so the picker opens on
                // the current time even after a preset changed it.
                EventCreateActivity.this.removeDialog(Integer.parseInt(rowView.getTag().toString()));
                EventCreateActivity.this.showDialog(Integer.parseInt(rowView.getTag().toString()));

            }
        });

        // Date.getYear counts from 1900, hence the +1900; seconds and milliseconds are dropped, so
        // at 14:37:25 begin becomes 14:37:00 and end, after the next lines, 15:37:00.
        this._calendarBegin = new GregorianCalendar(new Date().getYear()+1900, new Date().getMonth(), new Date().getDate(), new Date().getHours(), new Date().getMinutes());
        this._calendarEnd = new GregorianCalendar(new Date().getYear()+1900, new Date().getMonth(), new Date().getDate(), new Date().getHours(), new Date().getMinutes());
        // The one-hour gap puts end after begin from the start, so typing a name is enough for
        // validate to enable the button.
        this._calendarEnd.add(Calendar.HOUR, 1);


        this._txtEventName.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Revalidates on each text change, so clearing the name disables the create button
                // again.
                EventCreateActivity.this.validate();
            }

            public void afterTextChanged(Editable s) {
            }

        });

        this._btnCreateEvent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A null user ID means no one is signed in; sign-up is started for a result and
                // creation continues in onActivityResult.
                if (ReliveApplication.UserID != null) {
                    // The progress dialog stays up until EventCreateTask.onPostExecute dismisses
                    // it.
                    EventCreateActivity.this.showProgressDialog();

                    EventCreateTask eventCreateTask = new EventCreateTask(EventCreateActivity.this.getApplicationContext());
                    eventCreateTask.execute();

                } else {
                    Intent intent = new Intent(EventCreateActivity.this.getApplicationContext(), SignUpActivity.class);
                    EventCreateActivity.this.startActivityForResult(intent, 0);
                }
            }
        });

        this._btnToday.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Covers the whole current day, 00:00 to 23:59.
                EventCreateActivity.this._calendarBegin = new GregorianCalendar(new Date().getYear()+1900, new Date().getMonth(), new Date().getDate(), 0, 0);
                EventCreateActivity.this._calendarEnd = new GregorianCalendar(new Date().getYear()+1900, new Date().getMonth(), new Date().getDate(), 23, 59);
                EventCreateActivity.this._beginEndAdapter.notifyDataSetChanged();
                EventCreateActivity.this.validate();
            }
        });

        this._btnTomorrow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EventCreateActivity.this._calendarBegin = new GregorianCalendar(new Date().getYear()+1900, new Date().getMonth(), new Date().getDate(), 0, 0);
                EventCreateActivity.this._calendarEnd = new GregorianCalendar(new Date().getYear()+1900, new Date().getMonth(), new Date().getDate(), 23, 59);
                // Adding DATE rolls over month and year, so the last day of a month moves to the
                // first of the next.
                EventCreateActivity.this._calendarBegin.add(Calendar.DATE, 1);
                EventCreateActivity.this._calendarEnd.add(Calendar.DATE, 1);
                EventCreateActivity.this._beginEndAdapter.notifyDataSetChanged();
                EventCreateActivity.this.validate();
            }
        });

        this._btnThisWeekend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Starts from today's midnight; the loop below only moves whole days forward.
                EventCreateActivity.this._calendarBegin = new GregorianCalendar(new Date().getYear()+1900, new Date().getMonth(), new Date().getDate(), 0, 0);

                // Move forward to the next Saturday (or stay on today if it is Saturday)
                while (EventCreateActivity.this._calendarBegin.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY)
                {
                    // On a Wednesday this runs three times and stops at Saturday 00:00.
                    EventCreateActivity.this._calendarBegin.add(Calendar.DATE, 1);
                }

                // Ends Sunday at 23:59, begins Friday at 17:00
                EventCreateActivity.this._calendarEnd = (GregorianCalendar) EventCreateActivity.this._calendarBegin.clone();
                // The clone gives end its own calendar, so shifting begin later leaves it alone;
                // Saturday 00:00 plus two days is Monday 00:00, and minus one minute is Sunday
                // 23:59.
                EventCreateActivity.this._calendarEnd.add(Calendar.DATE, 2);
                EventCreateActivity.this._calendarEnd.add(Calendar.MINUTE, -1);

                // Begin is moved back only after the clone, so the end keeps the Saturday base
                // while begin crosses into Friday.
                EventCreateActivity.this._calendarBegin.add(Calendar.HOUR, -7);
                EventCreateActivity.this._beginEndAdapter.notifyDataSetChanged();
                EventCreateActivity.this.validate();
            }
        });

        LocationManager locationManager =   (LocationManager) this.getSystemService( Context.LOCATION_SERVICE );
        // getLastKnownLocation returns a cached fix without requesting a new one, and null when
        // the provider has none.
        Location location = locationManager.getLastKnownLocation("gps");
        if (location != null) {
            _latitude = location.getLatitude();
            _longitude = location.getLongitude();
        }
        else
        {
            // Without a fix the option is hidden, but EventCreateTask still reads its checked
            // state and sends it.
            this._chkDiscoverable.setVisibility(View.GONE);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only result code RESULTCODE_AUTHENTICATED resumes creation after sign-up; the request code is not checked,
        // and any other result leaves the form as it was.
        if (resultCode == ReliveApplication.RESULTCODE_AUTHENTICATED)
        {
            this.showProgressDialog();

            EventCreateTask eventCreateTask = new EventCreateTask(EventCreateActivity.this.getApplicationContext());
            eventCreateTask.execute();
        }
    }



    /**
     * IDs other than the two selector constants return null. Each picker opens on the calendar
     * held when the dialog is built, which the row click rebuilds each time.
     */
    protected Dialog onCreateDialog(int dialogID) {
        Dialog dialog = null;

        switch (dialogID) {
            case EventCreateActivity.DEFAULTDATESELECTOR_BEGIN:
            {
                dialog = new DateTimeSlider(this, this._dateSetListenerBegin, this._calendarBegin);
                break;
            }
            case EventCreateActivity.DEFAULTDATESELECTOR_END:
            {
                dialog = new DateTimeSlider(this, this._dateSetListenerEnd, this._calendarEnd);
                break;
            }
        }
        return dialog;
    }

    private void validate()
    {
        // The comparison is strict, so equal begin and end keep the button disabled.
        if (this._txtEventName.getText().toString().length() > 0 && this._calendarEnd.after(this._calendarBegin)){
            this._btnCreateEvent.setEnabled(true);
        }
        else
        {
            this._btnCreateEvent.setEnabled(false);
        }
    }

    /**
     * Sends the form off the UI thread, then in onPostExecute either moves on to the invite screen
     * or shows the offline message; it reads the activity's fields directly instead of taking them
     * as parameters.
     */
    private class EventCreateTask extends AsyncTask<Void, Void, AssetTrustResponse> {

        private Context _context = null;

        public EventCreateTask(Context context) {
            this._context = context;
        }

        protected AssetTrustResponse doInBackground(Void... voids) {

            AssetTrustResponse response = null;

            // Key expiry is today's midnight plus three months; adding MONTH clamps the day, so a
            // 31st lands on the 30th when the target month has 30 days.
            GregorianCalendar calendarKeyExpires = new GregorianCalendar(new Date().getYear()+1900, new Date().getMonth(), new Date().getDate());
            calendarKeyExpires.add(GregorianCalendar.MONTH, 3);

            try {
                response = APIClient.assetTrustCreate(this._context,
                        EventCreateActivity.this._txtEventName.getText().toString(),
                        EventCreateActivity.this._calendarBegin.getTime(),
                        EventCreateActivity.this._calendarEnd.getTime(),
                        calendarKeyExpires.getTime(),
                        EventCreateActivity.this._chkDiscoverable.isChecked(),
                EventCreateActivity.this._latitude,
                        EventCreateActivity.this._longitude);

                // Only a response with exactly one value is saved locally; any other size is
                // returned unchanged and onPostExecute does nothing with it.
                if(response.Values.size() == 1) {
                    AssetTrustBL.upsertTrust(this._context, response.Values.get(0));
                }
            } catch (Exception ex) {
                // Any failure, including a network error, becomes a null result, which
                // onPostExecute reports as offline.
                Log.e(this.getClass().getName(), "error creating asset trust", ex);
                response = null;
            }

            return response;

        }

        @Override
        protected void onPostExecute(AssetTrustResponse response) {
            // The dialog opened before execute is dismissed on every outcome.
            EventCreateActivity.this.dismissProgressDialog();

            if (response != null) {
                if(response.Values.size() == 1) {
                    // Published application-wide so later screens can find the new event.
                    ReliveApplication.AssetTrustCurrent = response.Values.get(0);
                    ReliveApplication.AssetTrustIDNew = ReliveApplication.AssetTrustCurrent.Id;

                    Bundle bundle = new Bundle();
                    // The invite screen gets the new ID plus a flag asking it to show a toast.
                    bundle.putString("bundlekey_assettrustid", response.Values.get(0).Id);
                    bundle.putBoolean("bundlekey_showToast", true);

                    Intent intent = new Intent(EventCreateActivity.this.getApplicationContext(), EventInviteActivity.class);
                    intent.putExtras(bundle);

                    // Synchronize the event
                    ReliveApplication.ReconcileTrusts = true;
                    // Flags trusts for reconciliation and signals event synchronization to reset,
                    // so the new event gets synchronized.
                    ReliveApplication.ResetEventSynchronization.set();

                    EventCreateActivity.this.startActivity(intent);
                    // Finishing removes the form, so going back from the invite screen does not
                    // return to it.
                    EventCreateActivity.this.finish();
                }
            } else {
                // Reached only for a null response; a non-null response with a size other than one
                // leaves the form open without a message.
                EventCreateActivity.this.showMessageOffline();
            }
        }
    }

    public class BeginEndAdapter extends ArrayAdapter<String> {
        public BeginEndAdapter(Context context, ArrayList<String> objects) {
            super(context, 0, objects);
        }

        public int getCount() {
            // Always two rows, begin and end, regardless of the null list.
            return 2;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A fresh row is inflated on each call and convertView is ignored, so every refresh
            // rebuilds both rows from the current calendars.
            View view = inflater.inflate(R.layout.listitem_eventtime, null);

            TextView lblType = (TextView) view.findViewById(R.id.lblType);
            TextView lblTime = (TextView) view.findViewById(R.id.lblTime);

            switch(position)
            {
                case 0:
                    lblType.setText("Starts");
                    // Abbreviated month, day and year, then " @ " and 12-hour time with AM/PM, so
                    // 14:05 shows as "2:05 PM".
                    lblTime.setText(DateFormat.format("MMM d, yyyy @ h:mm a", EventCreateActivity.this._calendarBegin.getTime()).toString());
                    // The tag is the dialog ID that the row click listener parses back.
                    view.setTag(EventCreateActivity.DEFAULTDATESELECTOR_BEGIN);
                    break;
                case 1:
                    lblType.setText("Ends");
                    lblTime.setText(DateFormat.format("MMM d, yyyy @ h:mm a", EventCreateActivity.this._calendarEnd.getTime()).toString());
                    view.setTag(EventCreateActivity.DEFAULTDATESELECTOR_END);
                    break;
            }

            return view;
        }
    }

    private DateSlider.OnDateSetListener _dateSetListenerBegin = new DateSlider.OnDateSetListener() {
        public void onDateSet(DateSlider view, Calendar selectedDate) {
            // The picker's Calendar replaces the field without any check against the end; validate
            // then disables create if end is no longer after begin.
            EventCreateActivity.this._calendarBegin = selectedDate;
            EventCreateActivity.this._beginEndAdapter.notifyDataSetChanged();
            EventCreateActivity.this.validate();
        }
    };

    private DateSlider.OnDateSetListener _dateSetListenerEnd = new DateSlider.OnDateSetListener() {
        public void onDateSet(DateSlider view, Calendar selectedDate) {
            // Same flow as the begin listener, for the end field.
            EventCreateActivity.this._calendarEnd = selectedDate;
            EventCreateActivity.this._beginEndAdapter.notifyDataSetChanged();
            EventCreateActivity.this.validate();
        }
    };
}
