/*
 * Robolectric tests that drive the app's photo jobs against the in-process server set up by
 * AppTestBase. Each test seeds the emulated media store with JPEGs through devicePhoto, signs a
 * user in where the server is involved, and then opens screens or starts the synchronizer. It then
 * polls, through await, either the server's listing of the event or the local database, because
 * the work runs on background threads. The helpers lay out grids and lists so their children
 * exist, build intents the way the screens do, and read the server through RemoteUser.
 * CameraWithPictures stands in for the hardware camera in the picture-taking test.
 */
package com.wellavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.wellavel.activities.AddPicturesActivity;
import com.wellavel.activities.EventDetailActivity;
import com.wellavel.activities.EventFindActivity;
import com.wellavel.activities.EventFoundActivity;
import com.wellavel.activities.RemovePicturesActivity;
import com.wellavel.activities.SplashActivity;
import com.wellavel.activities.TakePicturesActivity;
import com.wellavel.activities.ThumbsActivity;
import com.wellavel.adapters.AssetGridAdapter;
import com.wellavel.api.PhotoAsset01;
import com.wellavel.businessLogic.AssetBL;
import com.wellavel.businessLogic.AssetTrustBL;
import com.wellavel.businessLogic.BucketBL;
import com.wellavel.businessLogic.ValueObjects.AssetTrustDetail;
import com.wellavel.businessLogic.ValueObjects.EventInfo;
import com.wellavel.businessLogic.ValueObjects.PictureInfo;
import com.wellavel.data.CursorHelper;
import com.wellavel.data.ReliveDatabaseAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import server.RemoteUser;

/** Photos into an event: local import, add, take, find and create, auto-contribute, remove. */
public class PhotoInJobsTest extends AppTestBase
{
    @Test
    public void importWorkerStoresEachDevicePhotoWithThumbAndPreview() throws Exception
    {
        signedInUser("Ann");
        final String path = devicePhoto(hoursFromNow(-1));
        // The base class sets SkipLocalImport to true, so lifting it here is what lets the
        // service's local import pick up the photo.
        ReliveApplication.SkipLocalImport = false;

        startSynchronizer();

        // The import runs on the service's threads, so the test polls the local database by
        // original path instead of checking right away.
        await("the photo imported", () -> db().assetOriginalIDExists(path));
        PhotoAsset01 asset = db().assetGetByOriginalID(path);
        // Both flag values must name a file that decodes to a bitmap with a positive width, which
        // proves that each stored image is a readable picture.
        assertTrue(BitmapFactory.decodeFile(AssetBL.getFilename(app, asset.Id, true)).getWidth() > 0);
        assertTrue(BitmapFactory.decodeFile(AssetBL.getFilename(app, asset.Id, false)).getWidth() > 0);
    }

    @Test
    public void addPicturesContributesTheSelectedPhotosToTheEvent() throws Exception
    {
        RemoteUser ann = signedInUser("Ann");
        String first = devicePhoto(hoursFromNow(-2));
        String second = devicePhoto(hoursFromNow(-1));
        // The event spans three hours back to three hours ahead, so both photos, taken one and two
        // hours ago, fall inside it and are imported before the test goes on.
        String eventId = eventOnDevice(ann, first, second);

        ThumbsActivity thumbs = open(thumbsIntent(eventId));
        click(thumbs, R.id.btnAdd);
        AddPicturesActivity add = follow(thumbs);
        // The grid is filled asynchronously, so the test waits until both device photos have
        // cells.
        await("the device's photos in the grid", () -> cells(add).size() == 2);
        click(add, R.id.btnAll);
        // All followed by None leaves nothing selected, so the one click below becomes the whole
        // selection and both buttons get exercised.
        click(add, R.id.btnNone);
        // The assertion below expects cell 1 to hold the later photo.
        cells(add).get(1).performClick();
        click(add, R.id.btnContribute);

        // The upload goes through the background queue, so the test waits for a count of one
        // before it compares ids.
        await("the photo in the event on the server", () -> photosInEvent(ann, eventId).size() == 1);
        assertEquals(Collections.singleton(second), originalIds(photosInEvent(ann, eventId)));
    }

    @Test
    @Config(shadows = CameraWithPictures.class)
    public void takePicturesSavesTheShotWithItsRotationAndContributesIt() throws Exception
    {
        RemoteUser ann = signedInUser("Ann");
        String eventId = eventOnDevice(ann);
        // Without these feature flags the screen would treat the device as having no camera or
        // flash.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer has to be registered before the screen starts, so that the screen can
        // listen to it for the shot's orientation.
        shadowOf(sensors).addSensor(accelerometer);

        ThumbsActivity thumbs = open(thumbsIntent(eventId));
        click(thumbs, R.id.btnCamera);
        ActivityController<TakePicturesActivity> takeShown = Robolectric.buildActivity(TakePicturesActivity.class, nextStarted(thumbs)).setup();
        TakePicturesActivity take = takeShown.get();
        final View flash = take.findViewById(R.id.btnFlash);
        // The flash button becomes visible and the shutter becomes enabled only once the camera is
        // open, so the test waits for both.
        await("the camera open", () -> flash.getVisibility() == View.VISIBLE && take.findViewById(R.id.btnCamera).isEnabled());
        click(take, R.id.btnFlash);
        click(take, R.id.btnFlashOn);
        // The background's resource id shows that the flash-on choice took effect.
        assertEquals(R.drawable.button_flash_on, shadowOf(flash.getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, take.findViewById(R.id.btnFlashOn).getVisibility());
        // The screen goes through onPause and onResume before the shot, so the camera has to work
        // again after the round trip.
        takeShown.pause().resume(); // away (home) and back before the shot
        // Gravity of -9.8 along x and none on y or z means the device lies on its side, and the
        // saved file is expected to carry ROTATE_90.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { -9.8f, 0, 0 }).build());
        // The shadow's takePicture hands over this static array, so it must be set before the
        // shutter is clicked.
        CameraWithPictures.picture = cameraJpeg(new Date());
        click(take, R.id.btnCamera);

        await("the picture in the event on the server", () -> photosInEvent(ann, eventId).size() == 1);
        // The OriginalID is the file's path on the device, so ExifInterface can open it directly.
        String saved = originalIds(photosInEvent(ann, eventId)).iterator().next();
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90, new ExifInterface(saved).getAttributeInt(ExifInterface.TAG_ORIENTATION, -1));
    }

    @Test
    public void findEventsShowsTheCameraRollsEventsAndCreatesOneWithItsPhotos() throws Exception
    {
        RemoteUser ann = signedInUser("Ann");
        // The first two photos are ten minutes apart two days ago, and the other two are an hour
        // apart a day ago, which gives separate clusters.
        Date dayBefore = hoursFromNow(-48);
        String first = devicePhoto(dayBefore);
        String second = devicePhoto(new Date(dayBefore.getTime() + 600000));
        devicePhoto(hoursFromNow(-24));
        devicePhoto(hoursFromNow(-23));

        Activity home = follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
        click(home, R.id.btnR);
        click(home, R.id.btnOptionTop);
        // A first visit to Find is opened and closed, so the second visit shows whether the list
        // is built again correctly.
        follow(home).finish(); // a first look, back to Home, and Find again
        click(home, R.id.btnOptionTop);
        EventFindActivity find = follow(home);
        // Four rows are expected, and only rows 1 to 3 are compared by name below.
        await("the events found", () -> rows(find).size() == 4);
        assertEquals(Arrays.asList("Event 2", "Event 1", "Moments"), names(rows(find).subList(1, 4)));
        ListView list = (ListView) find.findViewById(R.id.listView);
        // Row 1 is Event 2, so the found screen opens on it first.
        list.performItemClick(rows(find).get(1), 1, 0);
        EventFoundActivity previous = follow(find);
        // Find Another must finish this screen and start the next event's screen.
        click(previous, R.id.btnFindAnother); // on to the next event, Event 1
        assertTrue(previous.isFinishing());
        Intent another = nextStarted(previous);
        EventFoundActivity found = open(another);
        // The two cells are Event 1's photos, the pair taken two days ago.
        assertEquals(2, cells(found).size());
        click(found, R.id.btnCreateEvent);
        await("the event created", () -> found.isFinishing());
        // Android hands the result of a screen started with FLAG_ACTIVITY_FORWARD_RESULT to the
        // caller of the screen that started it, else to that screen itself.
        Activity resultTo = (another.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0 ? find : previous;
        // Robolectric does not route results by itself, so the test delivers found's result code
        // to the chosen screen.
        shadowOf(resultTo).callOnActivityResult(0, shadowOf(found).getResultCode(), null);
        assertTrue("the camera roll list did not close", find.isFinishing());
        startSynchronizer(); // the service Splash started, which Robolectric only records

        // The list is read at index 0, on the expectation that the creation yields the user's only
        // owned event.
        JsonObject event = ann.ownedEvents().get(0).getAsJsonObject();
        assertEquals("Event 1", event.get("Name").getAsString());
        // Its photos upload only once the service runs, so the test waits for both.
        await("its photos in it on the server", () -> photosInEvent(ann, event.get("Id").getAsString()).size() == 2);
        assertEquals(new HashSet<>(Arrays.asList(first, second)), originalIds(photosInEvent(ann, event.get("Id").getAsString())));
    }

    @Test
    public void autoContributeSendsAPhotoTakenDuringTheEventOnceOthersJoined() throws Exception
    {
        RemoteUser ann = signedInUser("Ann");
        String eventId = eventOnDevice(ann);
        ThumbsActivity thumbs = open(thumbsIntent(eventId));
        click(thumbs, R.id.btnInfo);
        EventDetailActivity detail = follow(thumbs);
        // The details load asynchronously, so the test waits for the event's name before it
        // touches the checkbox.
        await("the event's details", () -> ((TextView) detail.findViewById(R.id.lblEvent)).getText().toString().contains("Picnic"));
        click(detail, R.id.chkAutoContribute);
        // The checkbox's state is read back from the local record, not from the view.
        await("auto-contribute on", () -> AssetTrustBL.getAssetTrustDetail(app, eventId, true).AutoContribute);
        user("Bob").joinEvent(eventId);
        ReliveApplication.ResetEventCrudCheck.set(); // the next check for changes
        // The count reaches 1 with Bob alone, so the owner is not counted here.
        await("Bob's joining on the device", () -> AssetTrustBL.getAssetTrustDetail(app, eventId, true).ParticipantCount == 1);

        // Taken one hour ago, the photo is inside the event's three-hours-each-way window.
        String taken = devicePhoto(hoursFromNow(-1));
        // This wakes the import so that the new photo is seen without waiting for the next cycle.
        ReliveApplication.ResetEventImport.set();

        await("the photo in the event on the server", () -> photosInEvent(ann, eventId).size() == 1);
        assertEquals(Collections.singleton(taken), originalIds(photosInEvent(ann, eventId)));
    }

    @Test
    public void removePicturesTakesTheSelectedPhotosOutOfTheEvent() throws Exception
    {
        RemoteUser ann = signedInUser("Ann");
        String kept = devicePhoto(hoursFromNow(-2));
        String removed = devicePhoto(hoursFromNow(-1));
        String eventId = eventOnDevice(ann, kept, removed);
        // Both imported photos are passed as the two lists, as the comment on the next call says
        // Add Pictures does.
        ArrayList<PhotoAsset01> photos = db().getAssets(null, "asc");
        AssetTrustBL.enqueueInclusionAssets(app, eventId, photos, photos); // as Add Pictures does
        await("her photos in the event on the server", () -> photosInEvent(ann, eventId).size() == 2);
        ReliveApplication.ResetEventCrudCheck.set(); // the next check for changes
        // The device learns who owns the photos only on a change check, so the test waits until
        // both carry the signed-in UserID.
        await("the device told they are hers", () -> ownedByUser(db().getAssets(null, null, eventId, null, null, "asc")) == 2);

        CountDownLatch loading = new CountDownLatch(1); // the grid's load held back behind another task
        // This task blocks AsyncTask's serial executor until the latch opens, so the grid's own
        // load, queued behind it, cannot run yet.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { loading.await(); } catch (InterruptedException e) { } });
        RemovePicturesActivity remove = open(new Intent(app, RemovePicturesActivity.class)
                .putExtra("bundlekey_assettrustid", eventId).putExtra("bundlekey_assettrustname", "Picnic"));
        try
        {
            click(remove, R.id.btnAll); // before the photos are listed
            // With nothing listed, select-all must select nothing.
            assertEquals(0, ReliveApplication.ListAssetSelected.size());
        }
        finally
        {
            // The latch is released in a finally block so that even a failed assertion does not
            // leave the executor blocked for later tasks.
            loading.countDown();
        }
        await("her photos in the grid", () -> cells(remove).size() == 2);
        // Cell 1 is expected to hold the later photo, the one to remove.
        cells(remove).get(1).performClick();
        // Remove asks for confirmation, and the next line accepts the dialog.
        click(remove, R.id.btnRemove);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Only the first photo should still be in the event on the server.
        await("the photo out of the event on the server", () -> photosInEvent(ann, eventId).size() == 1);
        assertEquals(Collections.singleton(kept), originalIds(photosInEvent(ann, eventId)));
    }

    @Test
    public void bucketingSplitsOnGapsOver180MinutesAndFoldsSparseBurstsIntoTheBase() throws Exception
    {
        long start = hoursFromNow(-72).getTime();
        long minute = 60000;
        // Photos fall at 0, 180, 361, 362 and 722 minutes. The gaps are 180 (not over 180, so they
        // stay together), 181 (split), 1, and 360 (split), which gives {0,180}, {361,362} and
        // {722}.
        for (long at : new long[] { 0, 180, 361, 362, 362 + 360 })
            devicePhoto(new Date(start + at * minute));

        BucketBL.bucketByEvent(app);

        List<Integer> sizes = new ArrayList<>();
        for (EventInfo event : BucketBL.listEvents)
            sizes.add(event.Pictures.size());
        // The order is {361,362}, then {0,180}, then the lone 722-minute photo, which lands in the
        // last bucket.
        assertEquals(Arrays.asList(2, 2, 1), sizes);
        // The single leftover photo goes to the bucket named Moments rather than to an event of
        // its own.
        assertEquals("Moments", BucketBL.listEvents.get(2).Name);
        // The first listed event is the newer pair, and it starts at its earliest photo, 361
        // minutes.
        assertEquals(new Date(start + 361 * minute), BucketBL.listEvents.get(0).StartDate);
    }

    @Test
    public void aPhotoAlreadyImportedIsNotImportedAgain() throws Exception
    {
        signedInUser("Ann");
        // The first photo is two hours old, and the one added later is older, three hours.
        final String first = devicePhoto(hoursFromNow(-2));
        ReliveApplication.SkipLocalImport = false;
        startSynchronizer();
        await("the first photo imported", () -> db().assetOriginalIDExists(first));

        final String older = devicePhoto(hoursFromNow(-3));
        // This wakes the import for a second pass after the service has already run once.
        ReliveApplication.ResetEventImport.set();

        await("the older photo imported, after the first in the newest-first pass", () -> db().assetOriginalIDExists(older));
        // Exactly two assets shows that the first photo was not stored a second time.
        assertEquals(2, db().getAssets(null, "asc").size());
    }

    @Test
    public void anUploadWhoseFileIsGoneIsDropped() throws Exception
    {
        RemoteUser ann = signedInUser("Ann");
        String gone = devicePhoto(hoursFromNow(-2));
        String kept = devicePhoto(hoursFromNow(-1));
        String eventId = eventOnDevice(ann, gone, kept);
        // The list is taken while both files still exist, so the queue is given a photo whose file
        // is then gone.
        ArrayList<PhotoAsset01> photos = db().getAssets(null, "asc");
        // Both the media store row and the file are removed.
        deleteDevicePhoto(gone);

        AssetTrustBL.enqueueInclusionAssets(app, eventId, photos, photos);

        await("the other photo in the event on the server", () -> photosInEvent(ann, eventId).size() == 1);
        assertEquals(Collections.singleton(kept), originalIds(photosInEvent(ann, eventId)));
        // The upload drops the missing file's asset from the local database as well.
        await("the gone photo dropped", () -> !db().assetOriginalIDExists(gone));
    }

    /** The host's camera, with a flash that starts off and a shutter that hands over a real JPEG. */
    @Implements(Camera.class)
    public static class CameraWithPictures extends ShadowCamera
    {
        /**
         * Static so that the test can set it before the shutter, and shared by every instance of
         * the shadow.
         */
        static byte[] picture;

        @Implementation
        protected Camera.Parameters getParameters()
        {
            Camera.Parameters parameters = super.getParameters();
            // If the host's parameters carry no flash mode, it is set to off, so the screen's
            // flash choice starts from a defined value.
            if (parameters.getFlashMode() == null)
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            return parameters;
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg)
        {
            // Only the JPEG callback runs, synchronously and with a null camera, so the shutter
            // and raw callbacks are never called.
            jpeg.onPictureTaken(picture, null);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the media store's thumbnails
    public void aCameraRollCellReusedForAnotherPictureGetsOnlyThatPicturesThumbnail() throws Exception
    {
        devicePhoto(hoursFromNow(-2));
        devicePhoto(hoursFromNow(-1));
        ArrayList<PictureInfo> pictures = new ArrayList<>();
        // Sorting by _ID keeps the pictures in insertion order, so index 0 is the photo taken two
        // hours ago.
        CursorHelper cursor = new CursorHelper(app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Images.Media._ID));
        while (cursor.moveToNext())
            pictures.add(new PictureInfo(cursor));
        cursor.close();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AssetGridAdapter adapter = new AssetGridAdapter(activity);
        adapter.setListPictureInfo(pictures);
        GridView grid = new GridView(activity);
        idle();

        // Asking for view 0 starts fetching picture 0's thumbnail.
        View cell = adapter.getView(0, null, grid);
        long end = System.currentTimeMillis() + 30000;
        // The loop polls for up to 30 seconds until the main looper has a pending task, which the
        // test takes to be picture 0's queued showing.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end)
            Thread.sleep(10); // the first picture's thumbnail fetched, its showing not yet run
        // The same cell is reused for picture 1 while picture 0's showing is still queued.
        adapter.getView(1, cell, grid);
        // Running the stale task must not put picture 0's bitmap into the reused cell.
        shadowOf(Looper.getMainLooper()).runOneTask();
        ImageView thumb = (ImageView) cell.findViewById(R.id.imgThumb);
        // The cell's drawable has no bitmap yet after the stale task.
        assertEquals(null, ((BitmapDrawable) thumb.getDrawable()).getBitmap());
        await("the second picture's thumbnail", () -> ((BitmapDrawable) thumb.getDrawable()).getBitmap() != null);
    }

    // ---- helpers

    /** A JPEG as a camera writes it, with the time of the shot in its EXIF. */
    protected byte[] cameraJpeg(Date taken) throws Exception
    {
        // The file is written to the cache directory so that ExifInterface can edit it on disk.
        File file = File.createTempFile("shot", ".jpg", app.getCacheDir());
        Files.write(file.toPath(), RemoteUser.sampleJpeg(1600, 1200, 0xcc6633));
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        // EXIF dates use the colon-separated form, formatted here in the default time zone.
        exif.setAttribute(ExifInterface.TAG_DATETIME, new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").format(taken));
        exif.saveAttributes();
        // The bytes are read back after saving, so they include the new EXIF.
        return Files.readAllBytes(file.toPath());
    }

    /** A JPEG over 20 KB in the device's media store (DCIM/Camera), as a camera leaves it; returns its path. */
    protected String devicePhoto(Date taken) throws Exception
    {
        byte[] jpeg = RemoteUser.sampleJpeg(1600, 1200, 0x3366cc);
        ContentValues values = new ContentValues();
        // The name comes from the taken time in milliseconds, so it is unique as long as no two
        // photos share a time.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + taken.getTime() + ".jpg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera");
        // The tests' time windows and buckets are set through this taken time in milliseconds.
        values.put(MediaStore.Images.Media.DATE_TAKEN, taken.getTime());
        values.put(MediaStore.Images.Media.SIZE, jpeg.length);
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // The insert only creates the row, and the JPEG bytes are written through the returned
        // URI.
        try (OutputStream out = app.getContentResolver().openOutputStream(uri))
        {
            out.write(jpeg);
        }
        // The DATA column's path is returned, and the tests compare it with the server's
        // OriginalID.
        try (Cursor cursor = app.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null))
        {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    /** An event of the owner's, from three hours ago to three hours on, synchronized to the device, with the given photos imported. */
    protected String eventOnDevice(RemoteUser owner, final String... photos) throws Exception
    {
        // The window runs from three hours ago to three hours ahead, so photos from one or two
        // hours ago fall inside it.
        final String eventId = owner.createEvent("Picnic", hoursFromNow(-3), hoursFromNow(3)).get("Id").getAsString();
        ReliveApplication.SkipLocalImport = false;
        startSynchronizer();
        // With no paths given, imported is true, so only the event's arrival is awaited.
        await("the event and the photos on the device", () -> AssetTrustBL.getAssetTrustDetail(app, eventId, true) != null && imported(photos));
        return eventId;
    }

    /** ThumbsActivity's intent as Home builds it for a row. */
    protected Intent thumbsIntent(String eventId) throws Exception
    {
        // The event must already be on the device, as eventOnDevice ensures, or the dereferences
        // below fail.
        AssetTrustDetail event = AssetTrustBL.getAssetTrustDetail(app, eventId, true);
        return new Intent(app, ThumbsActivity.class).putExtra("bundlekey_assettrustid", eventId).putExtra("bundlekey_assettrustname", event.Name)
                .putExtra("bundlekey_dateBegin", event.DateBegin.getTime()).putExtra("bundlekey_dateEnd", event.DateEnd.getTime());
    }

    /** The thumbnails that a screen's grid shows, laid out. */
    protected static List<View> cells(Activity activity)
    {
        GridView grid = (GridView) activity.findViewById(R.id.gridThumbs);
        // The grid creates child views only once it is measured and laid out, so without this step
        // getChildCount would be 0.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        List<View> cells = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++)
            cells.add(grid.getChildAt(i).findViewById(R.id.imgThumb));
        return cells;
    }

    /** The rows that a screen's list shows, laid out. */
    protected static List<View> rows(Activity activity)
    {
        ListView list = (ListView) activity.findViewById(R.id.listView);
        // The 2000-pixel height lets every row the tests expect be laid out at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            rows.add(list.getChildAt(i));
        return rows;
    }

    protected static List<String> names(List<View> rows)
    {
        List<String> names = new ArrayList<>();
        for (View row : rows)
            names.add(((TextView) row.findViewById(R.id.lblName)).getText().toString());
        return names;
    }

    protected static Set<String> originalIds(JsonArray photos)
    {
        Set<String> ids = new HashSet<>();
        for (JsonElement photo : photos)
            ids.add(photo.getAsJsonObject().getAsJsonObject("Attributes").get("OriginalID").getAsString());
        return ids;
    }

    protected static JsonArray photosInEvent(RemoteUser member, String eventId)
    {
        // Only the first page of 50 assets is read, which is enough for the tests' two photos.
        return member.listPhotos(eventId, 0, 50).getAsJsonArray("Assets");
    }

    /** Deletes a photo from the device as its gallery does: the file and its media store row. */
    protected void deleteDevicePhoto(String path)
    {
        try (Cursor cursor = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + " = ?", new String[] { path }, null))
        {
            // The photo is assumed to exist, so the first row's _ID forms the URI to delete.
            cursor.moveToFirst();
            app.getContentResolver().delete(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)), null, null);
        }
        // The file itself is deleted as well, because removing the row is not assumed to remove
        // it.
        new File(path).delete();
    }

    protected static int ownedByUser(List<PhotoAsset01> photos)
    {
        int owned = 0;
        for (PhotoAsset01 photo : photos)
            if (ReliveApplication.UserID.equals(photo.OwnerId))
                owned++;
        return owned;
    }

    protected boolean imported(String... paths) throws Exception
    {
        for (String path : paths)
            if (!db().assetOriginalIDExists(path))
                return false;
        return true;
    }

    protected ReliveDatabaseAdapter db() throws Exception
    {
        return ReliveDatabaseAdapter.getReadInstance(app);
    }
}
