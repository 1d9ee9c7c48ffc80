/*
 * Drives the app's photo screens under Robolectric against a test server reached through
 * RemoteUser, with one user signed in on the device and a second user, Ann, who creates the event
 * and uploads the photos. The helpers pass state through fields and must run in order:
 * joinAnnsEvent sets eventId, annUploads fills photos, openEventFromHome sets thumbsShown and
 * thumbs (which grid() reads), openPhoto sets assetShown, and openComments follows on to the
 * comments. Waits either poll a condition through await or drain the serial AsyncTask queue
 * through awaitTasks. The tests after the rules marker check the grid's scroll, ThumbView's
 * drawing and the vertical slides directly.
 */
package com.wellavel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.wellavel.activities.AssetActivity;
import com.wellavel.activities.CommentActivity;
import com.wellavel.activities.HomeActivity;
import com.wellavel.activities.ThumbsActivity;
import com.wellavel.adapters.AssetGridAdapter;
import com.wellavel.animations.VerticalAnimation;
import com.wellavel.api.PhotoAsset01;
import com.wellavel.businessLogic.AssetBL;
import com.wellavel.data.ReliveDatabaseAdapter;
import com.wellavel.task.ThumbGridLoadTask;
import com.wellavel.widgets.ThumbView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import server.RemoteUser;
import uk.co.jasonfry.android.tools.ui.SwipeView;

/**
 * The photos-out jobs: another member (Ann) uploads photos to her event, which the device's user
 * has joined; the device's user views them, swipes, likes, comments and removes one.
 */
public class PhotoOutJobsTest extends AppTestBase
{
    /**
     * Both users are created again before each test, so no server identity carries over between
     * tests.
     */
    private RemoteUser me, ann;
    private String eventId;
    /**
     * Photo ids in upload order, so index i is grid position i and the title "i+1 of n"; JUnit
     * makes a new instance per test, so the list starts empty each time.
     */
    private List<String> photos = new ArrayList<String>();
    /**
     * Kept so tests can pause and resume the grid screen, as when returning from another screen.
     */
    private ActivityController<ThumbsActivity> thumbsShown;
    private ThumbsActivity thumbs;
    private ActivityController<AssetActivity> assetShown;

    @Before
    public void signInNextToAnn() throws Exception
    {
        me = signedInUser("Me");
        ann = user("Ann");
    }

    /**
     * The start is relative to now and the event always lasts six hours, so -1 gives an event that
     * began an hour ago and ends five hours from now.
     */
    private void joinAnnsEvent(int beginsInHours)
    {
        eventId = ann.createEvent("Picnic", hoursFromNow(beginsInHours), hoursFromNow(beginsInHours + 6)).get("Id").getAsString();
        me.joinEvent(eventId);
    }

    private void annUploads(int count)
    {
        // Photo i gets its own fill colour, the name IMG_i.jpg and a taken time i minutes after a
        // fixed base, so photo 1 is 60000 ms after photo 0, the value the date check in the swipe
        // test formats.
        for (int i = 0; i < count; i++)
            photos.add(ann.uploadPhoto(eventId, RemoteUser.sampleJpeg(16, 16, 0x203040 * (i + 1)), "IMG_" + i + ".jpg", new Date(1700000000000L + i * 60000L)));
    }

    /** Home, once the sync has listed the event, then a tap on its row. */
    private ThumbsActivity openEventFromHome() throws Exception
    {
        // The synchronizer must run before Home is built so that the event can reach Home's list.
        startSynchronizer();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView events = (ListView) home.findViewById(R.id.listViewEvents);
        // Exactly one row is expected, the joined event.
        await("the event on Home", () -> events.getAdapter() != null && events.getAdapter().getCount() == 1);
        events.performItemClick(null, 0, 0);
        // Robolectric does not start activities itself, so the intent Home recorded on the tap is
        // taken with nextStarted and used to build the grid screen.
        thumbsShown = Robolectric.buildActivity(ThumbsActivity.class, nextStarted(home)).setup();
        return thumbs = thumbsShown.get();
    }

    private GridView grid()
    {
        // Reads thumbs, so it is only valid after openEventFromHome.
        return (GridView) thumbs.findViewById(R.id.gridThumbs);
    }

    /** Ann's event that began an hour ago, with her photos. */
    private void annsEventWithPhotos(int count)
    {
        joinAnnsEvent(-1);
        annUploads(count);
    }

    /** The event's photos synced and shown, and a tap on one thumbnail. */
    private AssetActivity openPhoto(int position) throws Exception
    {
        openEventFromHome();
        // Waits until every uploaded photo has a child view, so getChildAt(position) below exists.
        await("the grid", () -> grid().getChildCount() == photos.size());
        grid().getChildAt(position).findViewById(R.id.imgThumb).performClick();
        assetShown = Robolectric.buildActivity(AssetActivity.class, nextStarted(thumbs)).setup();
        AssetActivity asset = assetShown.get();
        // The likes and comment bar turns visible only once the photo's detail has loaded; tests
        // that click the heart before that would race the load.
        await("the photo's likes and comments", () -> asset.findViewById(R.id.layoutComment).getVisibility() == View.VISIBLE);
        return asset;
    }

    /** The comments of the photo shown, opened from its comment icon. */
    private CommentActivity openComments(AssetActivity asset) throws Exception
    {
        click(asset, R.id.imgComment);
        CommentActivity comments = follow(asset);
        await("the photo on the comments", () -> ((ImageView) comments.findViewById(R.id.imgThumb)).getDrawable() != null);
        return comments;
    }

    private static String text(Activity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int drawable(Activity activity, int id)
    {
        // getCreatedFromResId gives the resource the drawable was inflated from, so icons can be
        // compared with R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static ListView list(CommentActivity comments)
    {
        return (ListView) comments.findViewById(R.id.listView);
    }

    /** The text of a row of the comments list (the likes row, a liker, or a comment). */
    private static String row(CommentActivity comments, int position)
    {
        View row = list(comments).getChildAt(position);
        // Row 0 is always the likes summary; a later row is a comment when it has lblComment and
        // otherwise a liker, which shows its name in lblLike as the summary does.
        return ((TextView) row.findViewById(position == 0 || row.findViewById(R.id.lblComment) == null ? R.id.lblLike : R.id.lblComment)).getText().toString();
    }

    /** Waits for the app's AsyncTasks started so far, then runs what they posted. */
    private static void awaitTasks() throws Exception
    {
        // The serial executor runs tasks one at a time in submission order, so once this empty
        // marker completes, every task queued before it has finished its background work; idle()
        // then runs what those tasks posted to the main looper. Tasks that the posted code queues
        // are not covered, which is why tests call this repeatedly. The 30 s limit fails the test
        // instead of hanging it.
        FutureTask<Void> marker = new FutureTask<Void>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        marker.get(30, TimeUnit.SECONDS);
        idle();
    }

    /** A finger drawn sideways over the view's middle by dx pixels. */
    private static void swipe(View view, int dx)
    {
        // The gesture starts at the view's centre in window coordinates and moves in five equal
        // steps; with dx -150 the moves land at x-30, x-60, x-90, x-120 and x-150, 10 ms apart,
        // and the finger lifts at x-150 after 60 ms.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 5f, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, x + dx, y, 0));
        idle();
    }

    @Test
    public void theEventShowsItsCountdownThenTheSyncedPhotos() throws Exception
    {
        joinAnnsEvent(3);
        openEventFromHome();
        // The countdown panel shows while the event has not begun.
        assertEquals(View.VISIBLE, thumbs.findViewById(R.id.layoutWillBegin).getVisibility());
        // The event was created a moment ago for three hours ahead, so the countdown's unit and
        // two digit labels, joined by spaces, read as below.
        assertEquals("Hours 0 2", text(thumbs, R.id.lblInterval) + " " + text(thumbs, R.id.lblCounterLeft) + " " + text(thumbs, R.id.lblCounterRight));

        annUploads(2);
        ReliveApplication.ResetEventCrudCheck.set();
        // The second photo's thumbnail file (true selects the thumbnail path) shows the last
        // upload has been fetched, not only listed.
        await("two thumbnails", () -> grid().getChildCount() == 2 && new File(AssetBL.getFilename(app, photos.get(1), true)).exists());
        // Each thumbnail's image view carries its photo id as the tag, with the first upload
        // first.
        assertEquals(photos.get(0), grid().getChildAt(0).findViewById(R.id.imgThumb).getTag());
        assertEquals(View.GONE, thumbs.findViewById(R.id.layoutWillBegin).getVisibility());
        // Three rounds, because each drained round can queue the next reload.
        for (int round = 0; round < 3; round++)
            awaitTasks(); // the countdown's reloads, which run until they see the photos
    }

    @Test
    public void aTapOpensThePhotoAndASwipeMovesToTheNext() throws Exception
    {
        annsEventWithPhotos(3);
        AssetActivity asset = openPhoto(1);
        // Opening position 1 of three photos gives "2 of 3" and fills the second page of the swipe
        // view.
        await("the photo", () -> text(asset, R.id.lblTitle).equals("2 of 3") && text(asset, R.id.lblTakenBy).equals("Ann") && page(asset, 1).getDrawable() != null);
        // The screen formats the taken time with this same pattern in the default locale and time
        // zone, so the expected text is built the same way.
        assertEquals(new SimpleDateFormat("MMM d, yyyy, h:mm a").format(new Date(1700000060000L)), text(asset, R.id.lblDate));
        View swipeView = asset.findViewById(R.id.swipeView);
        // A page sits at scrollX = page index × width, so page 1 is scrolled by one width.
        assertEquals(swipeView.getWidth(), swipeView.getScrollX());

        // A leftward drag of 150 px is enough to go on to the next page.
        swipe(swipeView, -150);
        await("the next photo", () -> text(asset, R.id.lblTitle).equals("3 of 3") && page(asset, 2).getDrawable() != null);
        assertEquals(2 * swipeView.getWidth(), swipeView.getScrollX());
        // The app's current asset id follows the page shown.
        assertEquals(photos.get(2), ReliveApplication.AssetIDCurrent);
    }

    private static ImageView page(AssetActivity asset, int page)
    {
        SwipeView swipeView = (SwipeView) asset.findViewById(R.id.swipeView);
        // Each page of the swipe view's container is a layout whose first child is the photo's
        // image view.
        return (ImageView) ((ViewGroup) swipeView.getChildContainer().getChildAt(page)).getChildAt(0);
    }

    @Test
    public void theHeartLikesThePhotoAndUnlikesIt() throws Exception
    {
        annsEventWithPhotos(1);
        AssetActivity asset = openPhoto(0);
        // Before any like, the heart shows the plain icon.
        assertEquals(R.drawable.likeicon, drawable(asset, R.id.imgLike));
        click(asset, R.id.imgLike);
        await("the like", () -> text(asset, R.id.lblCountLike).equals("1") && drawable(asset, R.id.imgLike) == R.drawable.likeon);
        // The like is checked on the server as Ann sees the photo: the first vote carries the
        // device user's full name.
        assertEquals("Me", ann.comments(photos.get(0)).getAsJsonArray("Votes").get(0).getAsJsonObject().get("FullName").getAsString());

        CommentActivity comments = openComments(asset);
        // The comments screen uses marker icons, different from the photo screen's heart.
        assertEquals(R.drawable.likemarker, drawable(comments, R.id.imgLike));
        ((TextView) comments.findViewById(R.id.txtComment)).setText("Lovely"); // a comment not yet sent
        click(comments, R.id.imgLike);
        // Checked straight after the click, before any wait, so the icon flips before the server
        // answers.
        assertEquals(R.drawable.unlikemarker, drawable(comments, R.id.imgLike));
        await("the unlike", () -> row(comments, 0).equals("Be the first to like this."));
        // The reload after the unlike keeps the comment being typed.
        assertEquals("Lovely", text(comments, R.id.txtComment));
        assertEquals(0, ann.comments(photos.get(0)).getAsJsonArray("Votes").size());

        assetShown.pause().resume(); // back from the comments
        // On resume the photo screen reloads its likes, so an unlike made on the comments screen
        // reaches the count and icon.
        await("the unlike on the photo", () -> text(asset, R.id.lblCountLike).isEmpty() && drawable(asset, R.id.imgLike) == R.drawable.likeicon);
        // One photo gives exactly one page in the swipe view.
        assertEquals(1, ((SwipeView) asset.findViewById(R.id.swipeView)).getChildContainer().getChildCount());
    }

    @Test
    public void aPostedCommentShowsAndASwipeOnItDeletesIt() throws Exception
    {
        annsEventWithPhotos(1);
        // Liked before the screens open, so the likes row starts at one person.
        ann.like(photos.get(0));
        CommentActivity comments = openComments(openPhoto(0));
        await("the likes row", () -> list(comments).getChildCount() == 1 && row(comments, 0).equals("1 person likes this."));
        // Tapping the likes row opens the list of likers beneath it; the second tap at 266 closes
        // it again, leaving only the likes row, so the posted comment lands at position 1.
        list(comments).performItemClick(list(comments).getChildAt(0), 0, 0);
        await("who liked", () -> list(comments).getChildCount() == 2 && row(comments, 1).equals("Ann"));
        list(comments).performItemClick(list(comments).getChildAt(0), 0, 0);

        ((TextView) comments.findViewById(R.id.txtComment)).setText("What a view");
        click(comments, R.id.btnPost);
        await("the comment", () -> list(comments).getChildCount() == 2 && row(comments, 1).equals("What a view"));
        // The comment row names its author as the device user.
        assertEquals("Me", ((TextView) list(comments).getChildAt(1).findViewById(R.id.lblName)).getText().toString());

        // A leftward drag of 200 px over the comment row brings out its delete button.
        swipe(list(comments).getChildAt(1), -200);
        View delete = list(comments).getChildAt(1).findViewById(R.id.btnDelete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        await("the comment gone", () -> list(comments).getChildCount() == 1);
        // The deletion reached the server: the photo has no texts left.
        assertEquals(0, ann.comments(photos.get(0)).getAsJsonArray("Texts").size());
    }

    @Test
    public void deleteTakesThePhotoOutOfTheEvent() throws Exception
    {
        annsEventWithPhotos(2);
        AssetActivity asset = openPhoto(0);
        click(asset, R.id.imgDelete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The photo screen closes, and the first page of 25 of the event's photos holds only the
        // other one.
        await("the photo out of the event", () -> asset.isFinishing() && ann.listPhotos(eventId, 0, 25).getAsJsonArray("Assets").size() == 1);
        assertEquals(photos.get(1), ann.listPhotos(eventId, 0, 25).getAsJsonArray("Assets").get(0).getAsJsonObject().get("Id").getAsString());

        // On resume the grid reloads from the device and drops the deleted photo.
        thumbsShown.pause().resume();
        await("the grid without it", () -> grid().getChildCount() == 1);
    }

    @Test
    public void aStoryNotOnTheDeviceLeavesTheGridEmpty() throws Exception
    {
        // A story id not stored on the device, so the grid has nothing to load.
        ThumbsActivity story = open(new Intent(app, ThumbsActivity.class).putExtra("bundlekey_storyID", "no-such-story")
                .putExtra("bundlekey_assettrustname", "Picnic"));
        awaitTasks();
        assertEquals(0, ((GridView) story.findViewById(R.id.gridThumbs)).getAdapter().getCount());
        // Even with nothing to load the progress dialog is closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the progress dialog
    }

    @Test
    public void theCountdownRestsWhileTheScreenIsAwayAndGoesOnOnReturn() throws Exception
    {
        // Built by hand without any server event, with a start three hours ahead and an end nine
        // hours ahead, so the countdown stays up the whole test.
        Intent intent = new Intent(app, ThumbsActivity.class).putExtra("bundlekey_assettrustid", "event")
                .putExtra("bundlekey_assettrustname", "Picnic").putExtra("bundlekey_dateBegin", hoursFromNow(3).getTime())
                .putExtra("bundlekey_dateEnd", hoursFromNow(9).getTime());
        ActivityController<ThumbsActivity> shown = Robolectric.buildActivity(ThumbsActivity.class, intent).setup();
        // The first load and countdown start.
        awaitTasks();
        shown.pause().resume().pause().resume(); // back from other screens twice
        awaitTasks();
        shown.pause(); // another screen in front
        awaitTasks(); // the reload or countdown under way when it left
        // A second round for what the first round's posted code queued.
        awaitTasks();
        // The list object is kept for an identity check: any reload replaces it, so assertSame
        // proves none ran.
        Object loaded = ReliveApplication.ListAsset;
        // The wait lets a timer that would have ticked while paused come due before the queue is
        // drained again.
        Thread.sleep(1500);
        awaitTasks();
        awaitTasks();
        assertSame("reloaded while away", loaded, ReliveApplication.ListAsset);

        shown.resume();
        awaitTasks();
        Object reloaded = ReliveApplication.ListAsset;
        // After resume the countdown goes on, and its next reload puts a new list object in place.
        await("the countdown's next reload", () -> ReliveApplication.ListAsset != reloaded);
        assertEquals(View.VISIBLE, shown.get().findViewById(R.id.layoutWillBegin).getVisibility());
        shown.pause(); // and the countdown rests again, so it ends with the test
        awaitTasks();
        awaitTasks();
    }

    @Test
    public void theSyncFetchesEveryPageOfTheEventsPhotos() throws Exception
    {
        // 26 photos, so the event's list spans more than one page.
        annsEventWithPhotos(26);
        openEventFromHome();
        // Every id needs both its thumbnail (true) and its full image (false) on the device, not
        // just a row in the grid.
        await("26 photos with their images", () -> grid().getAdapter().getCount() == 26 && photos.stream().allMatch(id ->
                new File(AssetBL.getFilename(app, id, true)).exists() && new File(AssetBL.getFilename(app, id, false)).exists()));
    }

    @Test
    public void aPhotoTheServerCannotSendStaysQueuedWithoutAFile() throws Exception
    {
        annsEventWithPhotos(2);
        new File(dataDir.getRoot(), "photos/" + photos.get(0) + ".jpg").delete(); // the server answers 404 for it
        startSynchronizer();
        // The other photo's full image shows the sync has moved past the failed one.
        await("the other photo's image", () -> new File(AssetBL.getFilename(app, photos.get(1), false)).exists());

        // The failed download leaves no file, and the photo is still the next entry in the
        // download queue, with its id in column 0; try-with-resources closes the cursor.
        assertFalse(new File(AssetBL.getFilename(app, photos.get(0), false)).exists());
        try (Cursor queued = ReliveDatabaseAdapter.getReadInstance(app).getNextDownloadQueueAsset())
        {
            assertTrue(queued.moveToNext());
            assertEquals(photos.get(0), queued.getString(0));
        }
    }

    @Test
    public void aThumbnailBeingFetchedAppearsUnderItsNameOnlyOnceWhole() throws Exception
    {
        // The handler announces the whole length, writes half, flushes so the half reaches the
        // device, then blocks on the latch for up to 30 s before writing the rest.
        byte[] jpeg = RemoteUser.sampleJpeg(64, 48, 0x3366CC);
        CountDownLatch rest = new CountDownLatch(1);
        // Port 0 lets the system pick a free local port, read back when the thumbnail address is
        // built.
        HttpServer held = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        held.createContext("/", exchange -> { // half the image, then the rest once the test lets it
            exchange.sendResponseHeaders(200, jpeg.length);
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(jpeg, 0, jpeg.length / 2);
                out.flush();
                rest.await(30, TimeUnit.SECONDS);
                out.write(jpeg, jpeg.length / 2, jpeg.length - jpeg.length / 2);
            }
            catch (InterruptedException e)
            {
                // The handler may only throw IOException, so an interruption while waiting is
                // wrapped in one.
                throw new IOException(e);
            }
        });
        held.start();
        try
        {
            // A photo from another client, stored straight into the device's database with its
            // thumbnail address on the held server and then queued for download.
            PhotoAsset01 asset = new PhotoAsset01();
            asset.Id = "photo-held";
            asset.OriginClientId = "elsewhere";
            asset.SizePaths = new HashMap<String, String>();
            asset.SizePaths.put("s1Kpx", "http://127.0.0.1:" + held.getAddress().getPort() + "/thumb.jpg");
            AssetBL.assetUpsert(ReliveDatabaseAdapter.getWriteInstance(app), AssetBL.getFilename(app, asset.Id, false), asset, null, false, false);
            ReliveDatabaseAdapter.getWriteInstance(app).addDownloadQueueAsset(asset.Id, true);
            startSynchronizer();
            File thumb = new File(AssetBL.getFilename(app, asset.Id, true));
            // Some file whose name begins with the thumbnail's name appears once the first half
            // arrives.
            await("the thumbnail's first half on the device", () -> Arrays.stream(thumb.getParentFile().list()).anyMatch(name -> name.startsWith(thumb.getName())));
            // The thumbnail's own name must not exist until the download is whole.
            assertFalse("half a thumbnail under its name", thumb.exists());

            rest.countDown();
            await("the whole thumbnail", thumb::exists);
            // The finished file matches the served image byte for byte.
            assertArrayEquals(jpeg, Files.readAllBytes(thumb.toPath()));
        }
        finally
        {
            // Released again so the handler thread is not left waiting when an assertion fails
            // before the countDown above; stop(0) stops the server without delay.
            rest.countDown();
            held.stop(0);
        }
    }

    @Test
    public void theServerRefusalsLeaveTheScreensUnchanged() throws Exception
    {
        annsEventWithPhotos(1);
        ann.comment(photos.get(0), "Ann's view");
        AssetActivity asset = openPhoto(0);
        CommentActivity comments = openComments(asset);
        await("Ann's comment", () -> list(comments).getChildCount() == 2);
        swipe(list(comments).getChildAt(1), -200);
        // The device user tries to delete Ann's comment; the server refuses, and the row must
        // stay.
        list(comments).getChildAt(1).findViewById(R.id.btnDelete).performClick();
        awaitTasks();
        assertEquals("Ann's view", row(comments, 1));

        // With the event gone, the like on the photo and the post on the comments are both
        // refused.
        ann.deleteEvent(eventId);
        click(asset, R.id.imgLike);
        ((TextView) comments.findViewById(R.id.txtComment)).setText("Still here?");
        click(comments, R.id.btnPost);
        await("the refusal shown", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Unable to post your comment.".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // A refused post keeps the typed text and leaves the list as it was.
        assertEquals("Still here?", text(comments, R.id.txtComment));
        assertEquals(2, list(comments).getChildCount());
        assertEquals("", text(asset, R.id.lblCountLike));
        // The server holds no vote and still Ann's one comment, so neither refused request changed
        // anything.
        JsonObject detail = ann.comments(photos.get(0));
        assertEquals(0, detail.getAsJsonArray("Votes").size());
        assertEquals(1, detail.getAsJsonArray("Texts").size());

        click(comments, R.id.imgLike); // refused, and the reload finds no detail
        // This refused unlike is followed by a reload that finds no detail, which empties the list
        // down to the likes row.
        await("the comments emptied", () -> list(comments).getChildCount() == 1);
        assertEquals("Be the first to like this.", row(comments, 0));

        // Port 1 on the local host has no listener, so the like fails to connect, and the count
        // stays empty.
        System.setProperty("relive.baseUrl", "http://127.0.0.1:1/"); // the server out of reach
        click(asset, R.id.imgLike);
        awaitTasks();
        assertEquals("", text(asset, R.id.lblCountLike));
    }

    @Test
    public void aDeleteWhoseReloadFindsNoDetailEmptiesTheComments() throws Exception
    {
        annsEventWithPhotos(1);
        CommentActivity comments = openComments(openPhoto(0));
        ((TextView) comments.findViewById(R.id.txtComment)).setText("What a view");
        click(comments, R.id.btnPost);
        await("my comment", () -> list(comments).getChildCount() == 2);

        swipe(list(comments).getChildAt(1), -200);
        list(comments).getChildAt(1).findViewById(R.id.btnDelete).performClick();
        // The same marker as awaitTasks but without idle(), so the delete's background work is
        // done while the code it posted, which starts the reload, has not run yet; deleting the
        // event here makes that reload find no detail.
        FutureTask<Void> sent = new FutureTask<Void>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(sent);
        sent.get(30, TimeUnit.SECONDS); // the delete answered, its reload not yet started
        ann.deleteEvent(eventId);
        await("the comments emptied", () -> list(comments).getChildCount() == 1);
        assertEquals("Be the first to like this.", row(comments, 0));
    }

    // ---- rules

    @Test
    public void aLoadedGridOpensOnItsLastRows() throws Exception
    {
        annsEventWithPhotos(12);
        startSynchronizer();
        // The photos must be stored on the device before the load task reads them, in ascending
        // order.
        await("the photos on the device", () -> ReliveDatabaseAdapter.getReadInstance(app).getAssets(null, null, eventId, null, null, "asc").size() == 12);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AssetGridAdapter adapter = new AssetGridAdapter(activity);
        // Three columns of 100 px fill the grid's 300 px width.
        adapter.setCellWidth(100);
        GridView grid = new GridView(activity);
        grid.setNumColumns(3);
        grid.setVerticalFadingEdgeEnabled(false);
        // The grid is laid out before the task so it already has a size when the task positions
        // it; the second layout places the rows after the task's scroll.
        layout(grid);
        new ThumbGridLoadTask(activity, adapter, grid, null, null, null, eventId, null, null, 100, 3, null).execute();
        awaitTasks();
        layout(grid);
        // 4 rows of 100 px scrolled by 400 - 250 = 150 px: the second row, from the fourth photo on, at the top
        assertEquals(3, grid.getFirstVisiblePosition());
        // The first visible row sits exactly at the grid's top, with no part of it cut off.
        assertEquals(0, grid.getChildAt(0).getTop());
    }

    private static void layout(GridView grid)
    {
        // An exact 300 by 250 px grid, the size the scroll worked out in the test assumes.
        grid.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 300, 250);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // draws real pixels, and a restore without a save throws, as on a device
    public void aThumbViewDrawsItsFrameAndThePlaceholder()
    {
        ThumbView view = new ThumbView(app);
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        // A 100 by 100 px thumbnail, so the pixels below lie at known points: 13 px from the left
        // edge is in the white frame, and the centre is in the light grey placeholder.
        view.layout(0, 0, 100, 100);
        Bitmap drawn = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        assertEquals(Color.WHITE, drawn.getPixel(13, 50));
        assertEquals(Color.LTGRAY, drawn.getPixel(50, 50));
    }

    @Test
    public void theBottomSlidesLeaveDownwardAndEnterFromBelow()
    {
        // Out to the bottom moves from 0 to the parent's full 800 px height; in from the bottom
        // runs the other way, so the offsets are relative to the parent's height.
        assertEquals(0f, slideAt(VerticalAnimation.outToBottomAnimation(), 0), 0f);
        assertEquals(800f, slideAt(VerticalAnimation.outToBottomAnimation(), 1), 0f);
        assertEquals(800f, slideAt(VerticalAnimation.inFromBottomAnimation(), 0), 0f);
        assertEquals(0f, slideAt(VerticalAnimation.inFromBottomAnimation(), 1), 0f);
    }

    /** The downward offset of a view in an 800 px high parent at that fraction of the animation. */
    private static float slideAt(Animation animation, float fraction)
    {
        // The view is 100 by 100 px inside a 480 by 800 px parent, so an offset relative to the
        // parent is a multiple of 800.
        animation.initialize(100, 100, 480, 800);
        // With the start at 0 the time asked for is the fraction of the duration, e.g. 1 gives the
        // animation's end.
        animation.setStartTime(0);
        Transformation transformation = new Transformation();
        animation.getTransformation((long) (fraction * animation.getDuration()), transformation);
        float[] values = new float[9];
        transformation.getMatrix().getValues(values);
        // The matrix's vertical translation entry is the view's downward offset.
        return values[Matrix.MTRANS_Y];
    }
}
