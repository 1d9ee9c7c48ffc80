/*
 * Tests the event jobs through the Home, create, invite, thumbs, detail and settings screens
 * against the test server, then isolated rules: server date parsing, time presets and validation,
 * who is offered delete, a sync refresh keeping local flags, invites for unknown events,
 * thumbnails on Home and the options arc's redraw. Helpers put state on the device the way the
 * sync does (eventOnDevice, photoOnDevice, writeThumbnail) and read Home through its list adapter
 * (row, awaitNames, tap). Tests that change the default time zone rely on the After hook to
 * restore it.
 */
package com.wellavel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.util.LruCache;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.wellavel.AppTestBase;
import com.wellavel.R;
import com.wellavel.ReliveApplication;
import com.wellavel.api.APIClient;
import com.wellavel.api.PhotoAsset01;
import com.wellavel.businessLogic.AssetBL;
import com.wellavel.businessLogic.AssetTrustBL;
import com.wellavel.businessLogic.ValueObjects.AssetTrustDetail;
import com.wellavel.data.ReliveDatabaseAdapter;
import com.wellavel.widgets.AnimatedArcView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import server.RemoteUser;

/** The event jobs: create, invite, the Home list with hide and show, detail and delete, sync; then their rules. */
public class EventJobsTest extends AppTestBase
{
    /**
     * JUnit creates a new instance for each test, so this holds the zone from before that test.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreTimeZone()
    {
        TimeZone.setDefault(zone);
    }

    @Test
    public void createAnEventFromHome() throws Exception
    {
        RemoteUser bob = signedInUser("Bob");
        // A last known GPS fix at 47, 8 is the spot where the nearby search below must find the
        // discoverable event.
        Location fix = new Location("gps");
        fix.setLatitude(47.0);
        fix.setLongitude(8.0);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation("gps", fix);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();

        click(home.get(), R.id.btnOptionTopRight);
        EventCreateActivity create = follow(home.get());
        ((EditText) create.findViewById(R.id.txtEventName)).setText("Picnic");
        // Today sets the begin to midnight, and the end row is then picked as tomorrow at 22:30.
        click(create, R.id.btnToday);
        Calendar end = dayAt(1, 22, 30);
        pick(create, 1, end);
        // The box can be clicked here. The presets test sets no location and finds it gone.
        click(create, R.id.chkDiscoverable);
        click(create, R.id.btnCreateEvent);

        EventInviteActivity invite = follow(create);
        assertEquals("Your event was created!", ShadowToast.getTextOfLatestToast());
        JsonObject event = bob.ownedEvents().get(0).getAsJsonObject();
        assertEquals("Picnic", event.get("Name").getAsString());
        assertEquals(1, signedOut().findNearbyEvents(47.0, 8.0).size());
        click(invite, R.id.btnRightPlain);
        assertTrue(invite.isFinishing());

        // After invite, Home comes back to the front and opens the new event. The extras carry
        // today's midnight as the begin and the picked end.
        home.pause().resume();
        Intent thumbs = nextStarted(home.get());
        assertEquals(event.get("Id").getAsString(), thumbs.getStringExtra("bundlekey_assettrustid"));
        assertEquals(dayAt(0, 0, 0).getTimeInMillis(), thumbs.getLongExtra("bundlekey_dateBegin", 0));
        assertEquals(end.getTimeInMillis(), thumbs.getLongExtra("bundlekey_dateEnd", 0));
        open(thumbs);
        awaitNames(home.get(), "Picnic");
    }

    @Test
    public void inviteByEmailSmsAndQrCode() throws Exception
    {
        // At GMT+2 the invite text must show the zone as " GMT +2".
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
        RemoteUser bob = signedInUser("Bob");
        String id = eventOnDevice(bob, "Picnic", -1, 5);
        ThumbsActivity thumbs = open(tap(Robolectric.buildActivity(HomeActivity.class).setup().get(), "Picnic"));

        click(thumbs, R.id.btnInvite);
        final EventInviteActivity invite = follow(thumbs);
        await("the QR code", new Callable<Boolean>()
        {
            public Boolean call()
            {
                return ((ImageView) invite.findViewById(R.id.imgQRCode)).getDrawable() != null;
            }
        });
        // The QR PNG is written in the external cache under the event id and must decode to the
        // join link built from that id.
        String link = "http://www.eventshare.example/event/join/" + id;
        File png = new File(app.getExternalCacheDir(), id + ".png");
        assertEquals(link, decodeQr(png));

        click(invite, R.id.btnEmail);
        // The started intent wraps the send intent in EXTRA_INTENT, as a chooser does, so the
        // checks read that inner intent.
        Intent email = nextStarted(invite).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("Bob's event \"Picnic\" is ready to go!", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains(link));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains(" GMT +2\n"));
        assertEquals(Uri.fromFile(png), email.getParcelableExtra(Intent.EXTRA_STREAM));

        click(invite, R.id.btnSMS);
        Intent sms = nextStarted(invite);
        // The SMS intent carries the MMS-SMS directory type and puts the link in sms_body.
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertTrue(sms.getStringExtra("sms_body").contains(link));

        click(invite, R.id.btnRightPlain);
        assertTrue(invite.isFinishing());
    }

    @Test
    public void homeListsEventsAndHidesAndShowsThem() throws Exception
    {
        RemoteUser bob = signedInUser("Bob"), carol = user("Carol");
        // Picnic is in progress and gets one photo from another member. Hike begins a day later.
        String picnic = bob.createEvent("Picnic", hoursFromNow(-1), hoursFromNow(5)).get("Id").getAsString();
        Date begin = hoursFromNow(24);
        bob.createEvent("Hike", begin, hoursFromNow(30));
        carol.joinEvent(picnic);
        carol.uploadPhoto(picnic, RemoteUser.sampleJpeg(64, 48, 0x3366CC), "a.jpg", hoursFromNow(0));
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        startSynchronizer();
        ReliveApplication.ResetEventCrudCheck.set();

        // Home lists events with the latest begin first, so Hike comes before Picnic.
        awaitNames(home.get(), "Hike", "Picnic");
        View hike = row(home.get(), 0), row = row(home.get(), 1);
        assertEquals("Starts " + DateFormat.format("MMM d, yyyy @ h:mm a", begin), text(hike, R.id.lblEventDetail));
        assertEquals(R.drawable.notstarted, shadowOf(((ImageView) hike.findViewById(R.id.imgEventStatus)).getDrawable()).getCreatedFromResId());
        assertEquals("In Progress", text(row, R.id.lblEventDetail));
        assertEquals(R.drawable.inprogress, shadowOf(((ImageView) row.findViewById(R.id.imgEventStatus)).getDrawable()).getCreatedFromResId());
        // Two participants: the owner and the member who joined.
        assertEquals("2", text(row, R.id.lblEventCountParticipants));
        // The picture count and the thumbnail arrive after the list, so each poll builds the row
        // afresh rather than reusing the earlier view.
        await("the picture count and thumbnail", new Callable<Boolean>()
        {
            public Boolean call() throws Exception
            {
                View fresh = row(home.get(), 1);
                return "1".equals(text(fresh, R.id.lblEventCountPictures)) && ((ImageView) fresh.findViewById(R.id.imgEvent1)).getDrawable() != null;
            }
        });

        View swiped = row(home.get(), 1);
        // Swiping the row reveals its Hide button, and hiding takes Picnic off the list.
        swipe(swiped);
        Button hide = (Button) swiped.findViewById(R.id.btnHide);
        assertEquals(View.VISIBLE, hide.getVisibility());
        hide.performClick();
        awaitNames(home.get(), "Hike");

        click(home.get(), R.id.btnOptionBottomLeft);
        SettingsActivity settings = follow(home.get());
        ListView rows = (ListView) settings.findViewById(R.id.listView);
        // Settings row 3 must be Show Hidden Events. Its check box brings the hidden event back
        // once Home resumes.
        View showHidden = rows.getAdapter().getView(3, null, rows);
        assertEquals("Show Hidden Events", text(showHidden, R.id.lblName));
        showHidden.findViewById(R.id.chkSetting).performClick();
        home.pause().resume();
        awaitNames(home.get(), "Hike", "Picnic");
    }

    @Test
    public void detailTurnsOnAutoContributeAndDeletes() throws Exception
    {
        RemoteUser bob = signedInUser("Bob");
        String id = bob.createEvent("Picnic", hoursFromNow(-1), hoursFromNow(5)).get("Id").getAsString();
        user("Carol").joinEvent(id);
        AssetTrustBL.refreshTrustsFromPlatform(app);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        ThumbsActivity thumbs = open(tap(home.get(), "Picnic"));

        click(thumbs, R.id.btnInfo);
        Intent toDetail = nextStarted(thumbs);
        final EventDetailActivity detail = open(toDetail);
        awaitText(detail, R.id.lblEvent, "Picnic");
        View screen = detail.getWindow().getDecorView();
        assertEquals("Bob", text(screen, R.id.lblEventCreator));
        assertEquals("2 Participants", text(screen, R.id.lblParticipants));
        assertEquals("0 Pictures", text(screen, R.id.lblPictures));

        final boolean[] woken = new boolean[1];
        // Reset first, so only a set after the click can release the daemon thread, which waits up
        // to two minutes. woken then proves that turning on auto-contribute signals the worker.
        ReliveApplication.ResetEventAutoContribute.reset();
        Thread worker = new Thread(new Runnable()
        {
            public void run()
            {
                ReliveApplication.ResetEventAutoContribute.wait(120000);
                woken[0] = true;
            }
        });
        worker.setDaemon(true);
        worker.start();
        click(detail, R.id.chkAutoContribute);
        await("the auto-contribute worker woken", new Callable<Boolean>()
        {
            public Boolean call()
            {
                return woken[0];
            }
        });
        assertTrue(AssetTrustBL.getAssetTrustDetail(app, id, true).AutoContribute);

        assertEquals(View.VISIBLE, detail.findViewById(R.id.btnDelete).getVisibility());
        click(detail, R.id.btnDelete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("the detail screen closed", new Callable<Boolean>()
        {
            public Boolean call()
            {
                return detail.isFinishing();
            }
        });
        assertEquals(0, bob.ownedEvents().size());
        // Detail's result is handed to Thumbs, which must finish too. Home then shows an empty
        // list.
        shadowOf(thumbs).receiveResult(toDetail, shadowOf(detail).getResultCode(), null);
        assertTrue(thumbs.isFinishing());
        home.pause().resume();
        awaitNames(home.get());
    }

    @Test
    public void syncFollowsEventsThatOthersMakeChangeAndDelete() throws Exception
    {
        RemoteUser bob = signedInUser("Bob"), ann = user("Ann");
        bob.createEvent("Brunch", hoursFromNow(-2), hoursFromNow(2));
        String picnic = ann.createEvent("Picnic", hoursFromNow(-1), hoursFromNow(3)).get("Id").getAsString();
        bob.joinEvent(picnic);
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        startSynchronizer();
        ReliveApplication.ResetEventCrudCheck.set();
        awaitNames(home, "Picnic", "Brunch");

        String hike = ann.createEvent("Hike", hoursFromNow(1), hoursFromNow(4)).get("Id").getAsString();
        bob.joinEvent(hike);
        ReliveApplication.ResetEventCrudCheck.set();
        // Ordered by begin, latest first: Hike in an hour, Picnic an hour ago, Brunch two hours
        // ago. The new event counts the owner and the device's user.
        awaitNames(home, "Hike", "Picnic", "Brunch");
        assertEquals("2", text(row(home, 0), R.id.lblEventCountParticipants));

        user("Carol").joinEvent(hike);
        ReliveApplication.ResetEventCrudCheck.set();
        await("Carol counted on Home", new Callable<Boolean>()
        {
            public Boolean call() throws Exception
            {
                return "3".equals(text(row(home, 0), R.id.lblEventCountParticipants));
            }
        });

        // An event deleted by its owner drops off Home after the next check.
        ann.deleteEvent(hike);
        ReliveApplication.ResetEventCrudCheck.set();
        awaitNames(home, "Picnic", "Brunch");
    }

    // ---- rules

    @Test
    public void aServerDateWithAnOffsetEitherSideOfGmtReadsAsItsInstant() throws Exception
    {
        Gson gson = APIClient.getGson();
        // The number is epoch milliseconds, and the offset never shifts it: the same value reads
        // back under -0500 and +0100, and a negative value does too under -0800.
        assertEquals(new Date(1700000000000L), gson.fromJson("\"\\/Date(1700000000000-0500)\\/\"", Date.class));
        assertEquals(new Date(1700000000000L), gson.fromJson("\"\\/Date(1700000000000+0100)\\/\"", Date.class));
        assertEquals(new Date(-86400000L), gson.fromJson("\"\\/Date(-86400000-0800)\\/\"", Date.class));
    }

    @Test
    public void presetsSetTheTimesThatThePickersThenOpenOn() throws Exception
    {
        EventCreateActivity create = Robolectric.buildActivity(EventCreateActivity.class).setup().get();
        // With no known location, the discoverable box is gone.
        assertEquals(View.GONE, create.findViewById(R.id.chkDiscoverable).getVisibility());
        // A begin picked three days out at 9:00 shows that the presets overwrite a picked time.
        pick(create, 0, dayAt(3, 9, 0));

        click(create, R.id.btnToday);
        assertTimes(create, dayAt(0, 0, 0), dayAt(0, 23, 59));
        click(create, R.id.btnTomorrow);
        assertTimes(create, dayAt(1, 0, 0), dayAt(1, 23, 59));
        click(create, R.id.btnThisWeekend);
        // If today is a Saturday, the loop stops at once. Friday is Saturday midnight minus 7
        // hours, which is 17:00. Sunday is Saturday midnight plus 2 × 1440 − 1 minutes, which is
        // 23:59 on Sunday.
        Calendar saturday = dayAt(0, 0, 0);
        while (saturday.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY)
            saturday.add(Calendar.DATE, 1);
        Calendar friday = (Calendar) saturday.clone(), sunday = (Calendar) saturday.clone();
        friday.add(Calendar.HOUR, -7);
        sunday.add(Calendar.MINUTE, 2 * 24 * 60 - 1);
        assertTimes(create, friday, sunday);

        // Opening the begin picker and pressing Set without a change keeps both times, so the
        // picker opened on the preset's time.
        pick(create, 0, null);
        assertTimes(create, friday, sunday);
    }

    @Test
    public void anEndBeforeTheBeginKeepsCreateDisabledUntilTheTimesAgree() throws Exception
    {
        EventCreateActivity create = Robolectric.buildActivity(EventCreateActivity.class).setup().get();
        Button button = (Button) create.findViewById(R.id.btnCreateEvent);
        assertFalse(button.isEnabled());
        ((EditText) create.findViewById(R.id.txtEventName)).setText("Picnic");
        // A name alone enables Create with the default times.
        assertTrue(button.isEnabled());

        // An end yesterday at 10:00 falls before the begin and disables Create. Tomorrow's preset
        // makes the times agree again.
        pick(create, 1, dayAt(-1, 10, 0));
        assertFalse(button.isEnabled());
        click(create, R.id.btnTomorrow);
        assertTrue(button.isEnabled());
    }

    @Test
    public void aMemberIsNotOfferedDelete() throws Exception
    {
        RemoteUser bob = signedInUser("Bob");
        String id = user("Ann").createEvent("Picnic", hoursFromNow(-1), hoursFromNow(5)).get("Id").getAsString();
        bob.joinEvent(id);
        AssetTrustBL.refreshTrustsFromPlatform(app);

        EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class,
                new Intent(app, EventDetailActivity.class).putExtra("bundlekey_assettrustid", id)).setup().get();
        // The creator label shows the owner once the detail has loaded, and only then is the
        // delete button's visibility read.
        awaitText(detail, R.id.lblEventCreator, "Ann");
        assertEquals(View.GONE, detail.findViewById(R.id.btnDelete).getVisibility());
    }

    @Test
    public void aSyncRefreshKeepsAnEventHiddenAndContributing() throws Exception
    {
        String id = eventOnDevice(signedInUser("Bob"), "Picnic", -1, 5);
        // Hiding and auto-contribute are set on the device before the server-side change and the
        // refresh.
        ReliveDatabaseAdapter.getWriteInstance(app).assetTrustHide(id);
        AssetTrustBL.setAutoContribute(app, id, true);
        user("Carol").joinEvent(id);

        AssetTrustBL.refreshTrustFromPlatform(app, id);
        // No event is listed after the refresh, which the test reads as the event staying hidden.
        // The detail still reports auto-contribute on.
        assertEquals(0, AssetTrustBL.getAssetTrustDetailList(app, false).size());
        AssetTrustDetail detail = AssetTrustBL.getAssetTrustDetail(app, id, true);
        assertEquals(1, detail.ParticipantCount);
        assertTrue(detail.AutoContribute);
    }

    @Test
    public void anInviteForAnEventNotOnTheDeviceClosesInsteadOfFailing() throws Exception
    {
        String id = signedInUser("Bob").createEvent("Picnic", hoursFromNow(-1), hoursFromNow(5)).get("Id").getAsString();

        // The event exists on the server but was never refreshed onto the device. The invite
        // screen must finish at once, whether it is opened after a create or plainly.
        Intent created = new Intent(app, EventInviteActivity.class).putExtra("bundlekey_assettrustid", id).putExtra("bundlekey_showToast", true);
        assertTrue(Robolectric.buildActivity(EventInviteActivity.class, created).setup().get().isFinishing());
        Intent shared = new Intent(app, EventInviteActivity.class).putExtra("bundlekey_assettrustid", id);
        assertTrue(Robolectric.buildActivity(EventInviteActivity.class, shared).setup().get().isFinishing());
    }

    @Test
    @Config(qualifiers = "w1100dp-h700dp-xhdpi")
    public void aWideScreenShowsTheEventsThumbnails() throws Exception
    {
        // On this wide xhdpi screen, Home must show the thumbnail from a file already on disk
        // before it opens.
        String id = eventOnDevice(signedInUser("Bob"), "Picnic", -1, 5);
        String photo = photoOnDevice(id);
        writeThumbnail(photo);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        awaitThumbnail(home);
    }

    @Test
    public void aThumbnailDownloadedAfterHomeShowedItsEventAppearsThere() throws Exception
    {
        String id = eventOnDevice(signedInUser("Bob"), "Picnic", -1, 5);
        String photo = photoOnDevice(id);
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Home's private _cache is read by reflection. An entry for the event appears once the
        // thumbnails were loaded, before any thumbnail file exists.
        final LruCache<String, ?> pods = ReflectionHelpers.getField(home, "_cache");
        await("the event's thumbnails loaded once", new Callable<Boolean>()
        {
            public Boolean call()
            {
                return pods.get(id) != null;
            }
        });

        writeThumbnail(photo);
        // The IMAGE_THUMB notice must make Home load the event's thumbnails again, so the file
        // written after the first load shows.
        home.itemSynchronized(ActivityBase.SynchronizedItemType.IMAGE_THUMB, null);
        awaitThumbnail(home);
    }

    @Test
    public void theOptionsArcAsksForARedrawAsItSweeps() throws Exception
    {
        signedInUser("Bob");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AnimatedArcView arc = (AnimatedArcView) home.findViewById(R.id.animatedArcView);
        home.findViewById(R.id.btnR).performClick(); // the sweep starts; its frames come from drawing
        View screen = home.getWindow().getDecorView();
        // Drawing runs the sweep's first frame, after which the arc is no longer dirty.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888))); // the sweep's first frame
        assertFalse(arc.isDirty());
        Animation sweep = arc.getAnimation();
        // Advancing the sweep to 300 ms must mark the arc dirty again, so that the next draw
        // includes it.
        sweep.getTransformation(sweep.getStartTime() + 300, new Transformation());
        // a view that is not marked dirty keeps its recorded drawing under hardware acceleration
        assertTrue(arc.isDirty());
    }

    // ---- helpers

    /** The begin and end rows of the create screen show these times. */
    private static void assertTimes(EventCreateActivity create, Calendar begin, Calendar end)
    {
        // The adapter builds each row afresh, so the texts reflect the current times. Both use the
        // same pattern as the screen's rows.
        ListView rows = (ListView) create.findViewById(R.id.listViewEventTime);
        assertEquals(DateFormat.format("MMM d, yyyy @ h:mm a", begin).toString(), text(rows.getAdapter().getView(0, null, rows), R.id.lblTime));
        assertEquals(DateFormat.format("MMM d, yyyy @ h:mm a", end).toString(), text(rows.getAdapter().getView(1, null, rows), R.id.lblTime));
    }

    /** Waits until Home lists exactly these events, in this order. */
    private static void awaitNames(final HomeActivity home, final String... names) throws Exception
    {
        await(Arrays.toString(names) + " on Home", new Callable<Boolean>()
        {
            public Boolean call()
            {
                ListView list = (ListView) home.findViewById(R.id.listViewEvents);
                // With no names, this waits for an empty Home. An adapter must exist before rows
                // are compared.
                if (list.getAdapter() == null || list.getAdapter().getCount() != names.length)
                    return false;
                for (int i = 0; i < names.length; i++)
                    if (!names[i].equals(text(row(home, i), R.id.lblEventName)))
                        return false;
                return true;
            }
        });
    }

    /** An event that the user made elsewhere, brought onto the device as the sync's first pass does. */
    private String eventOnDevice(RemoteUser owner, String name, int fromHour, int toHour) throws Exception
    {
        String id = owner.createEvent(name, hoursFromNow(fromHour), hoursFromNow(toHour)).get("Id").getAsString();
        // A full refresh from the server, the one step that brings the new event onto the device.
        AssetTrustBL.refreshTrustsFromPlatform(app);
        return id;
    }

    /** Another member's photo in the event, brought onto the device as the sync does, before its thumbnail is downloaded. */
    private String photoOnDevice(String eventId) throws Exception
    {
        RemoteUser carol = user("Carol");
        carol.joinEvent(eventId);
        String photo = carol.uploadPhoto(eventId, RemoteUser.sampleJpeg(64, 48, 0x3366CC), "a.jpg", hoursFromNow(0));
        // The first asset the server lists for the event must be the uploaded photo. It is
        // upserted at the file name AssetBL gives for the photo, and no thumbnail file is written.
        PhotoAsset01 asset = (PhotoAsset01) APIClient.assetsGet(app, ReliveApplication.UserID, eventId, 10, 0).Assets.get(0);
        assertEquals(photo, asset.Id);
        AssetBL.assetUpsert(ReliveDatabaseAdapter.getWriteInstance(app), AssetBL.getFilename(app, photo, false), asset, eventId, false, false);
        return photo;
    }

    /** The photo's thumbnail file, as its download writes it. */
    private void writeThumbnail(String photo) throws Exception
    {
        // The path is the one AssetBL.getFilename returns with true, the same call photoOnDevice
        // makes with false.
        Files.write(new File(AssetBL.getFilename(app, photo, true)).toPath(), RemoteUser.sampleJpeg(64, 48, 0x3366CC));
    }

    /** Waits until Home's first row shows a thumbnail's bitmap in its first slot. */
    private static void awaitThumbnail(final HomeActivity home) throws Exception
    {
        await("the thumbnail on Home", new Callable<Boolean>()
        {
            public Boolean call()
            {
                // Only a BitmapDrawable with a bitmap counts. A placeholder or an empty drawable
                // keeps the wait going.
                Drawable thumbnail = ((ImageView) row(home, 0).findViewById(R.id.imgEvent1)).getDrawable();
                return thumbnail instanceof BitmapDrawable && ((BitmapDrawable) thumbnail).getBitmap() != null;
            }
        });
    }

    /** Waits until Home lists just this event, then taps its row; the intent it starts. */
    private static Intent tap(HomeActivity home, String name) throws Exception
    {
        awaitNames(home, name);
        ((ListView) home.findViewById(R.id.listViewEvents)).performItemClick(row(home, 0), 0, 0);
        // Returns the intent the tap started rather than opening it, so the caller decides whether
        // to open it.
        return nextStarted(home);
    }

    private static void awaitText(final android.app.Activity activity, final int id, final String text) throws Exception
    {
        await(text, new Callable<Boolean>()
        {
            public Boolean call()
            {
                // Compares the full text of the view, so a partial or loading text does not match.
                return text.equals(((TextView) activity.findViewById(id)).getText().toString());
            }
        });
    }

    /** A quick sideways swipe across the view, as a finger makes it. */
    private static void swipe(View view)
    {
        long t = SystemClock.uptimeMillis();
        // Moves from x 400 to 100 in 40 ms with a few pixels of vertical drift. All three events
        // share the down time, so they read as one gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 250, 52, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 54, 0));
        idle();
    }

    /** The text in a QR code PNG, read with zxing core. */
    private static String decodeQr(File png) throws Exception
    {
        // Reads the PNG with the JVM's ImageIO rather than Android's decoder, and passes its ARGB
        // pixels to zxing.
        BufferedImage image = ImageIO.read(png);
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        LuminanceSource source = new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    /** That time of the day so many days from today. */
    private static Calendar dayAt(int days, int hour, int minute)
    {
        Calendar day = new GregorianCalendar();
        // Moves now by that many days, then rebuilds the calendar from the date fields alone, so
        // seconds and milliseconds are zero. For example, dayAt(1, 22, 30) is tomorrow at
        // 22:30:00.000 local time.
        day.add(Calendar.DATE, days);
        return new GregorianCalendar(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), hour, minute);
    }

    /** Taps a time row (0 begin, 1 end), sets the date and time (if given) in the picker it opens and presses Set. */
    private static void pick(EventCreateActivity create, int row, Calendar when)
    {
        ListView rows = (ListView) create.findViewById(R.id.listViewEventTime);
        // Tapping the row opens a dialog, which is taken as the latest dialog once the looper is
        // idle.
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        idle();
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        if (when != null)
            set(picker, when);
        // The Set button is found by its text.
        find(picker, Button.class, "Set").performClick();
        idle();
    }

    private static void set(View picker, Calendar when)
    {
        // DatePicker takes the Calendar's zero-based month as it is. TimePicker takes the hour
        // from 0 to 23.
        find(picker, DatePicker.class, null).updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        TimePicker time = find(picker, TimePicker.class, null);
        time.setHour(when.get(Calendar.HOUR_OF_DAY));
        time.setMinute(when.get(Calendar.MINUTE));
    }

    /** Home's event row at that position, as its list builds it. */
    private static View row(HomeActivity home, int position)
    {
        ListView list = (ListView) home.findViewById(R.id.listViewEvents);
        // Builds the row from the adapter rather than reading a child on screen, so the content is
        // current and positions off screen work too.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id)
    {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
