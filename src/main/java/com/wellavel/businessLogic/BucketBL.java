/*
 * Groups the device's JPEG photos into events and gives each event a readable name. Results go
 * into the static listEvents. Other threads can wait on AutoResetEvent or check IsCompleted for
 * the end of a run. The steps are: read images from MediaStore in time order, pick a "home"
 * location, split events at long gaps, and fold tiny events into a base "Moments" bucket. Then
 * neighbouring away-from-home events are merged, each event is named with Geocoder, and the list
 * is sorted newest first.
 */
package com.wellavel.businessLogic;

import android.content.Context;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.provider.MediaStore;
import android.util.Log;

import com.wellavel.AutoResetEvent;
import com.wellavel.businessLogic.ValueObjects.EventInfo;
import com.wellavel.businessLogic.ValueObjects.PictureInfo;
import com.wellavel.data.CursorHelper;
import com.wellavel.util.StringUtility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class BucketBL {

    /**
     * Reset at the start of bucketByEvent and set at the end; listEvents is cleared and rebuilt in
     * between, so readers should wait on it first.
     */
    public static AutoResetEvent AutoResetEvent = new AutoResetEvent(true);
    public static ArrayList<EventInfo> listEvents = new ArrayList<EventInfo>();
    public static boolean IsCompleted = false;

    public static void bucketByEvent(Context context)
    {
        BucketBL.AutoResetEvent.reset();
        BucketBL.IsCompleted = false;

        BucketBL.listEvents.clear();

        final Date dateOperationBegin = new Date();
        final ArrayList<PictureInfo> listPictureInfo = new ArrayList<PictureInfo>();

        final String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.LATITUDE, MediaStore.Images.Media.LONGITUDE, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };

        // Selects images larger than 20 * 1024 = 20480 bytes whose path matches '%.jp%g', such as
        // .jpg or .jpeg. The ascending DATE_TAKEN order is what the gap-based split below relies
        // on.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, MediaStore.Images.ImageColumns.SIZE + " > ? and " + MediaStore.Images.Media.DATA + " like '%.jp%g'", new String[] {Integer.toString(20 * 1024)}, MediaStore.Images.ImageColumns.DATE_TAKEN + " asc");
        CursorHelper cursorHelper = new CursorHelper(cursor);
        while (cursorHelper.moveToNext() == true)
        {
            PictureInfo pictureInfo = new PictureInfo(cursorHelper);
            listPictureInfo.add(pictureInfo);

            Geocoder geo = new Geocoder(context, Locale.getDefault());
        }

        // Buckets pictures by a "lat|long" key of rounded coordinates; pictures without a valid
        // location are left out of the home choice.
        HashMap<String, ArrayList<PictureInfo>> pictureLatLongToPicture = new HashMap<String, ArrayList<PictureInfo>>();
        for (PictureInfo pictureInfo : listPictureInfo)
        {
            if (pictureInfo.hasValidLatLong() == true)
            {
                String key = Double.toString(pictureInfo.TakenLatitudeRounded) + "|" + Double.toString(pictureInfo.TakenLongitudeRounded);
                if (pictureLatLongToPicture.containsKey(key) == true)
                {
                    pictureLatLongToPicture.get(key).add(pictureInfo);
                }
                else
                {
                    ArrayList<PictureInfo> listPictureInfoLatLong = new ArrayList<PictureInfo>();
                    listPictureInfoLatLong.add(pictureInfo);
                    pictureLatLongToPicture.put(key, listPictureInfoLatLong);
                }
            }
        }

        // Home lat long is the rounded location with the most pictures
        double myHomeLat = 0;
        double myHomeLong = 0;
        int nMax = 0;
        // Home is the key with the most pictures. For example, keys holding 12, 30 and 7 pictures
        // pick the one with 30. Ties keep whichever key the unordered HashMap yields first.
        // Without any located picture, home stays at 0, 0.
        for (String key : pictureLatLongToPicture.keySet())
        {
            if (pictureLatLongToPicture.get(key).size() > nMax)
            {
                // The regex "[|]+" splits on the pipe. Both halves came from Double.toString, so
                // parseDouble restores the same values.
                String[] arrKey = key.split("[|]+");
                myHomeLat = Double.parseDouble(arrKey[0]);
                myHomeLong = Double.parseDouble(arrKey[1]);

                HashMap<String, Integer> neighborhoodToCount = new HashMap<String, Integer>();
                for (PictureInfo pictureInfo : pictureLatLongToPicture.get(key))
                {
                    String neighborhood = StringUtility.isNullOrWhiteSpace(pictureInfo.TakenNeighborhood) ? pictureInfo.TakenLocality : pictureInfo.TakenNeighborhood;
                    if (neighborhoodToCount.containsKey(neighborhood) == true)
                    {
                        neighborhoodToCount.put(neighborhood, neighborhoodToCount.get(neighborhood) + 1);
                    }
                    else
                    {
                        neighborhoodToCount.put(neighborhood, 1);
                    }
                }
                int nNeighborhoodMax = 0;
                for (String neighborhood : neighborhoodToCount.keySet())
                {
                    if (neighborhoodToCount.get(neighborhood) > nNeighborhoodMax)
                    {
                        nNeighborhoodMax = neighborhoodToCount.get(neighborhood);
                    }
                }

                nMax = pictureLatLongToPicture.get(key).size();
            }
        }

        Date previousTimeTaken = new Date(0);
        PictureInfo lastPictureInfo = null;
        // The base bucket spans the epoch to Long.MAX_VALUE and stays at index 0 through both
        // passes below; it receives pictures from folded small events.
        EventInfo eventInfo = new EventInfo();
        eventInfo.StartDate = new Date(0);
        eventInfo.EndDate = new Date(Long.MAX_VALUE);
        eventInfo.Name = "Moments";
        BucketBL.listEvents.add(eventInfo);
        for (PictureInfo pictureInfo : listPictureInfo)
        {
            // The first picture opens "Event 1", numbered from the list size, which already
            // includes the base bucket.
            if (lastPictureInfo == null)
            {
                Date currentEventStartDate = pictureInfo.TimeTaken;
                EventInfo currentEventInfo = new EventInfo();
                currentEventInfo.StartDate = currentEventStartDate;
                currentEventInfo.Name = "Event " + BucketBL.listEvents.size();
                currentEventInfo.Pictures.add(pictureInfo);
                BucketBL.listEvents.add(currentEventInfo);
                lastPictureInfo = pictureInfo;
                continue;
            }
            else
            {
                long picTimeDelta = pictureInfo.TimeTaken.getTime() - lastPictureInfo.TimeTaken.getTime();
                // Whole minutes, truncated by integer division. Example: a gap of 10,860,000 ms is
                // 181 minutes and starts a new event; exactly 10,800,000 ms is 180 and stays in
                // the current one.
                long minuteDelta = (picTimeDelta / 1000) / 60;
                if (minuteDelta > 180)
                {
                    // Closes the current event at the previous picture's time before opening the
                    // next one.
                    BucketBL.listEvents.get(BucketBL.listEvents.size() - 1).EndDate = lastPictureInfo.TimeTaken;

                    Date currentEventStartDate = pictureInfo.TimeTaken;
                    EventInfo currentEventInfo = new EventInfo();
                    currentEventInfo.StartDate = currentEventStartDate;
                    currentEventInfo.Name = "Event " + BucketBL.listEvents.size();
                    currentEventInfo.Pictures.add(pictureInfo);
                    BucketBL.listEvents.add(currentEventInfo);
                }
                else if (picTimeDelta != 0 || pictureInfo.TimeTaken.equals(new Date(0)))
                {
                    BucketBL.listEvents.get(BucketBL.listEvents.size() - 1).Pictures.add(pictureInfo);
                }
            }
            lastPictureInfo = pictureInfo;
            // Extends the current event's end on every picture, so the last event ends at the
            // final picture's time.
            BucketBL.listEvents.get(BucketBL.listEvents.size() - 1).EndDate = lastPictureInfo.TimeTaken;

        }

        boolean isBase = true;
        // Iterates over a copy so that removing events from listEvents does not break the loop.
        for (EventInfo event : new ArrayList<EventInfo>(BucketBL.listEvents))
        {
            // Treat base bucket as special
            if (isBase == true)
            {
                isBase = false;
                continue;
            }

            // Folds events shorter than 60 seconds with fewer than 4 pictures into the base
            // bucket. Example: 3 pictures over 40 s are folded; 4 pictures over 40 s stay.
            if (event.durationMS() / 1000 < 60 && event.Pictures.size() < 4)
            {
                EventInfo targetBucket = BucketBL.listEvents.get(0);
                for (PictureInfo pictureInfo : event.Pictures)
                {
                    targetBucket.Pictures.add(pictureInfo);
                }
                BucketBL.listEvents.remove(event);
            }
        }

        EventInfo eventPrevious = null;
        isBase = true;
        for (EventInfo event : new ArrayList<EventInfo>(BucketBL.listEvents))
        {
            // Treat base bucket as special
            if (isBase == true)
            {
                isBase = false;
                continue;
            }

            // An event at the home location ends any consolidation
            if (event.isInLatLong(myHomeLat, myHomeLong) == true)
            {
                eventPrevious = null;
                continue;
            }

            if (eventPrevious == null)
            {
                eventPrevious = event;
                continue;
            }

            // Merges into the previous event when the gap from its end is at most 60 minutes, or
            // when both share a location. The merged event keeps the earlier start and takes this
            // event's end, so chains of trips collapse into one.
            if (((event.StartDate.getTime() - eventPrevious.EndDate.getTime()) / 1000 / 60 <= 60) || (event.sameLatLong(eventPrevious)))
            {
                for (PictureInfo pictureInfo : event.Pictures)
                {
                    eventPrevious.Pictures.add(pictureInfo);
                }
                eventPrevious.EndDate = event.EndDate;
                BucketBL.listEvents.remove(event);
            }
            else
            {
                eventPrevious = event;
            }
        }

        // The home address is geocoded once for the "Home" label; on failure the error is logged
        // and addressHome stays null, so no event is labelled Home.
        Geocoder geo = new Geocoder(context, Locale.getDefault());
        Address addressHome = null;
        try
        {
            List<Address> addresses = geo.getFromLocation(myHomeLat, myHomeLong, 1);
            if (addresses.size() == 1)
            {
                addressHome = addresses.get(0);
            }
        }
        catch (Exception ex)
        {
            Log.e(BucketBL.class.getName(), "geocode error", ex);
        }

        for (EventInfo event : BucketBL.listEvents)
        {
            try
            {
                // Names are replaced only when the geocoder returns exactly one address; otherwise
                // an event keeps "Event n" or "Moments". The base bucket is geocoded too and can
                // be renamed.
                List<Address> addresses = geo.getFromLocation(event.averageLatitude(false), event.averageLongitute(false), 1);
                if (addresses.size() == 1)
                {
                    Address address = addresses.get(0);

                    event.Name = "";
                    // Named as a trip when the event is away from home or lasts over 24 whole
                    // hours, and only if both home coordinates are nonzero.
                    if ((event.isInLatLong(myHomeLat, myHomeLong) == false || event.durationMS() / 1000 / 60 / 60 > 24) && myHomeLat != 0 && myHomeLong != 0)
                    {
                        event.Name = "Trip to ";

                        if (address.getLocality() != null)
                        {
                            event.Name += address.getLocality();
                        }
                        else if (address.getAdminArea() != null)
                        {
                            event.Name += address.getAdminArea();
                        }
                        else if (address.getCountryName() != null)
                        {
                            event.Name += address.getCountryName();
                        }
                    }
                    else
                    {
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(event.StartDate);
                        int eventStartHour = cal.get(Calendar.HOUR_OF_DAY);
                        cal.setTime(event.EndDate);
                        int eventEndHour = cal.get(Calendar.HOUR_OF_DAY);
                        // The division is done on longs before conversion to double, so the value
                        // is whole hours; 9 h 59 min gives 9.
                        double eventDurationHour = (event.EndDate.getTime() - event.StartDate.getTime()) / 1000 / 60 / 60;


                        // Events of 24 hours or more at home get no time-of-day prefix. The hour
                        // ranges overlap and the first match wins: start 11, end 13 gives "Morning
                        // at"; start 12, end 14 gives "Afternoon at".
                        if (eventDurationHour < 24)
                        {
                            if (eventDurationHour >= 10)
                            {
                                // ten hours or longer then Day
                                event.Name = "Day at ";
                            }
                            else if (eventStartHour >= 3 && eventStartHour <= 11 && eventEndHour >= 3 && eventEndHour <= 13)
                            {
                                // morning between 3am and 1pm
                                event.Name = "Morning at ";
                            }
                            else if (eventStartHour >= 11 && eventStartHour <= 16 && eventEndHour >= 11 && eventEndHour <= 18)
                            {
                                event.Name = "Afternoon at ";
                            }
                            else if (eventStartHour >= 16 && eventStartHour < 21 && eventEndHour >= 16 && eventEndHour <= 23)
                            {
                                event.Name = "Evening at ";
                            }
                            else if (eventStartHour >= 21 || eventStartHour < 3)
                            {
                                event.Name = "Night at ";
                            }
                        }

                        // A locality equal to the home address's locality is shown as "Home"
                        // instead of the place name.
                        if (address.getLocality() != null && addressHome != null && address.getLocality().equals(addressHome.getLocality()))
                        {
                            event.Name += "Home";
                        }
                        else if (address.getLocality() != null)
                        {
                            event.Name += address.getLocality();
                        }
                        else if (address.getAdminArea() != null)
                        {
                            event.Name += address.getAdminArea();
                        }
                        else if (address.getCountryName() != null)
                        {
                            event.Name += address.getCountryName();
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                Log.e(BucketBL.class.getName(), "geocode error", ex);
            }
        }

        // Sort from latest to earliest
        Collections.sort(BucketBL.listEvents, new Comparator<EventInfo>() {
            @Override
            public int compare(EventInfo lhs, EventInfo rhs) {
                return rhs.StartDate.compareTo(lhs.StartDate);
            }
        });

        Log.d(BucketBL.class.getName(), "operation: " + (new Date().getTime() - dateOperationBegin.getTime()));

        // IsCompleted is set before the event is signalled, so a woken waiter already sees it as
        // true.
        BucketBL.IsCompleted = true;
        BucketBL.AutoResetEvent.set();
    }

}
