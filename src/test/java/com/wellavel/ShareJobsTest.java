/*
 * Runs the email photo-sharing flow through the app's screens against the test server.
 * eventWithMembersPhotos makes an event, has another member upload photos and syncs them to the
 * device. sharePictures opens the picker from the event's thumbnails, emailScreen moves on to the
 * email form, send types recipients and presses send, and outbox reads the mails the server wrote.
 * The picker and the email screen share the selection in ReliveApplication.ListAssetSelected.
 * Queued shares go out on a worker pass, which some tests trigger at once through
 * ReliveApplication.ResetEventShare.
 */
package com.wellavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.wellavel.activities.EventShareActivity;
import com.wellavel.activities.ShareEmailActivity;
import com.wellavel.activities.SharePicturesActivity;
import com.wellavel.activities.ThumbsActivity;
import com.wellavel.api.PhotoAsset01;
import com.wellavel.businessLogic.AssetBL;
import com.wellavel.businessLogic.AssetTrustBL;
import com.wellavel.businessLogic.StoryBL;
import com.wellavel.businessLogic.ValueObjects.AssetTrustDetail;
import com.wellavel.data.ReliveDatabaseAdapter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import server.RemoteUser;

/** Share pictures by email: SharePictures, ShareEmail, the share queue and its worker, EventShare. */
public class ShareJobsTest extends AppTestBase
{
	/**
	 * Name of every event these tests create. The tests also expect it as the email's subject when
	 * none is typed and as the picker's title.
	 */
	static final String EVENT = "Beach day";

	/** The host's contacts provider, which plain Robolectric lacks: two contacts with an email each. */
	public static class Contacts extends ContentProvider
	{
		public boolean onCreate() { return true; }

		/**
		 * Answers every query with the same two rows in one email DATA1 column, whatever the URI,
		 * projection, selection or order. The email screen's suggestion filter then narrows them
		 * to the address that matches the typed letters.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
		{
			MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Email.DATA1 });
			cursor.addRow(new Object[] { "carol@example.com" });
			cursor.addRow(new Object[] { "dave@example.com" });
			return cursor;
		}

		/**
		 * The type and write methods only return empty answers, because the tests just read
		 * contacts.
		 */
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Before
	public void registerContacts()
	{
		// Runs before each test so the email screen's contacts lookup reaches this provider rather
		// than finding no provider for the authority.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	}

	@Test
	public void shareThreePicturesByEmailWithTwoRecipients() throws Exception
	{
		List<String> photos = new ArrayList<String>();
		String eventId = eventWithMembersPhotos(signedInUser("Ann Share"), 3, photos);
		SharePicturesActivity pictures = sharePictures(eventId, 3);
		// All and None change the shared selection list, which is checked directly. None leaves it
		// empty, so the taps below must add exactly three.
		click(pictures, R.id.btnAll);
		assertEquals(3, ReliveApplication.ListAssetSelected.size());
		click(pictures, R.id.btnNone);
		assertEquals(0, ReliveApplication.ListAssetSelected.size());
		GridView grid = (GridView) pictures.findViewById(R.id.gridThumbs);
		for (int i = 0; i < 3; i++)
			grid.getChildAt(i).findViewById(R.id.imgThumb).performClick();
		assertEquals(3, ReliveApplication.ListAssetSelected.size());

		ShareEmailActivity email = emailScreen(pictures);
		AutoCompleteTextView to = (AutoCompleteTextView) email.findViewById(R.id.txtEmail);
		// A trailing comma commits the text as a recipient. The second setText then leaves only a
		// partial word, for the suggestion filter to match.
		to.setText("frank@example.com,");
		to.setText("car");
		// Of the provider's two addresses, only one starts with the typed letters, so exactly one
		// suggestion is expected.
		await("the contacts' suggestion", () -> to.getAdapter().getCount() == 1);
		to.showDropDown(); // Robolectric's window has no focus, so the filter doesn't open it by itself
		idle();
		// Choosing the only suggestion commits it as the second recipient.
		ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
		((EditText) email.findViewById(R.id.txtMessage)).setText("Look at these");
		click(email, R.id.btnRightPlain);

		// outbox sorts the mails by text, so their "To:" lines set the order, and the contact's
		// address sorts before the typed one.
		List<String> mails = outbox(2);
		assertTrue(mails.get(0).startsWith("To: carol@example.com\n"));
		assertTrue(mails.get(1).startsWith("To: frank@example.com\n"));
		// Each recipient gets a separate mail that carries the default subject, the message and a
		// link for each of the three photos.
		for (String mail : mails)
		{
			assertTrue(mail.contains("Subject: " + EVENT + "\n") && mail.contains("Look at these"));
			for (String photo : photos)
				assertTrue(mail.contains("Photo: " + server.getBaseUrl() + "photos/" + photo + ".jpg"));
		}
	}

	@Test
	public void aSecondShareSendsOnlyItsOwnSelection() throws Exception
	{
		String eventId = eventWithMembersPhotos(signedInUser("Sid Second"), 3, new ArrayList<String>());
		SharePicturesActivity first = sharePictures(eventId, 3);
		GridView grid = (GridView) first.findViewById(R.id.gridThumbs);
		// The first share selects only the first two thumbnails.
		grid.getChildAt(0).findViewById(R.id.imgThumb).performClick();
		grid.getChildAt(1).findViewById(R.id.imgThumb).performClick();
		send(emailScreen(first), "amy@example.com");

		// The picker opens again on the same event. Its email title must count one picture, so the
		// earlier selection was not carried over.
		SharePicturesActivity second = sharePictures(eventId, 3);
		View thumb = ((GridView) second.findViewById(R.id.gridThumbs)).getChildAt(2).findViewById(R.id.imgThumb);
		thumb.performClick();
		ShareEmailActivity email = emailScreen(second);
		assertEquals("Share 1 picture", ((TextView) email.findViewById(R.id.lblTitle)).getText().toString());
		send(email, "ben@example.com");

		// After sorting, index 1 is the second recipient's mail. Splitting on the photo marker
		// gives one more piece than there are links, so 2 pieces mean one link.
		String mail = outbox(2).get(1);
		assertTrue(mail.startsWith("To: ben@example.com\n"));
		assertEquals(1, mail.split("Photo: ").length - 1);
		// The thumbnail's tag holds the photo id that the link uses.
		assertTrue(mail.contains("photos/" + thumb.getTag() + ".jpg"));
	}

	@Test
	public void eventShareOpensThePictureSelectionWithTheEventsName() throws Exception
	{
		String eventId = signedInUser("Eve Share").createEvent(EVENT, hoursFromNow(-3), hoursFromNow(3)).get("Id").getAsString();
		// The intent names the activity by class name and is resolved through the package manager
		// before it is opened, so the test also requires the activity to be declared.
		Intent intent = new Intent().setClassName(app, EventShareActivity.class.getName())
				.putExtra("bundlekey_assettrustid", eventId).putExtra("bundlekey_assettrustname", EVENT);
		assertNotNull(app.getPackageManager().resolveActivity(intent, 0));

		EventShareActivity share = open(intent);
		click(share, R.id.btnSelect);
		SharePicturesActivity pictures = follow(share);
		assertEquals(EVENT, ((TextView) pictures.findViewById(R.id.lblTitle)).getText().toString());
	}

	@Test
	public void aShareWaitsForItsPhotosUpload() throws Exception
	{
		String eventId = signedInUser("Una Upload").createEvent(EVENT, hoursFromNow(-3), hoursFromNow(3)).get("Id").getAsString();
		AssetTrustBL.refreshTrustsFromPlatform(app);
		// a photo of this device's, imported and contributed as EventFound does: its upload is queued
		File file = new File(app.getCacheDir(), "IMG_0001.jpg");
		// Writes a generated JPEG into the cache folder so the import has a real file to read.
		Files.write(file.toPath(), RemoteUser.sampleJpeg(640, 480, 0x33aa66));
		ArrayList<PhotoAsset01> photo = new ArrayList<PhotoAsset01>(Arrays.asList(AssetBL.importAssetFromLibrary(app, 0, "Camera",
				hoursFromNow(-1).getTime(), file.getPath(), Uri.parse("file://" + file.getPath()), true)));
		AssetTrustBL.enqueueInclusionAssets(app, eventId, photo, photo);
		SharePicturesActivity pictures = sharePictures(eventId, 1);
		click(pictures, R.id.btnAll);
		send(emailScreen(pictures), "ed@example.com");
		// While the photo is still waiting for its upload, the queue offers no share.
		assertNull("a share whose photo waits for its upload is held", StoryBL.getNextStoryShareQueueID(app));

		startSynchronizer();
		final String localId = photo.get(0).Id;
		// The upload replaces the asset's local id with the server's id. assetGetByEitherID still
		// finds the row by the local id, so the wait ends once the two differ.
		await("the photo's upload", () -> !db().assetGetByEitherID(localId).Id.equals(localId));
		ReliveApplication.ResetEventShare.set(); // the share worker's next pass, which otherwise comes within 10 minutes
		// The mail links the photo by the id it got from the upload.
		assertTrue(outbox(1).get(0).contains("photos/" + db().assetGetByEitherID(localId).Id + ".jpg"));
	}

	@Test
	public void sendWithoutAValidRecipientQueuesNothing() throws Exception
	{
		signedInUser("Nora None");
		ShareEmailActivity email = open(new Intent(app, ShareEmailActivity.class).putExtra("bundlekey_storyName", EVENT));
		// The first send has no recipients at all.
		click(email, R.id.btnRightPlain);
		AutoCompleteTextView to = (AutoCompleteTextView) email.findViewById(R.id.txtEmail);
		// After the comma, an entry that is not an address turns the field red.
		to.setText("nora-at-example,");
		assertEquals(Color.RED, to.getCurrentTextColor());
		click(email, R.id.btnRightPlain);

		// No recipient row was added, the screen stays open and the share queue stays empty.
		assertEquals(0, ((ListView) email.findViewById(R.id.listViewEmail)).getCount());
		assertFalse(email.isFinishing());
		assertNull(StoryBL.getNextStoryShareQueueID(app));
	}

	@Test
	public void aShareIsRetriedAfterAFailedCall() throws Exception
	{
		String eventId = eventWithMembersPhotos(signedInUser("Rita Retry"), 1, new ArrayList<String>());
		SharePicturesActivity pictures = sharePictures(eventId, 1);
		click(pictures, R.id.btnAll);
		ShareEmailActivity email = emailScreen(pictures);
		// With this base URL the worker's first call fails, and StoryBL logs "saveStory error"
		// under its class name, which the next line waits for.
		System.setProperty("relive.baseUrl", "http://localhost:1/"); // the server can't be reached
		send(email, "gus@example.com");
		await("the failed call", () -> ShadowLog.getLogsForTag(StoryBL.class.getName()).stream().anyMatch(log -> "saveStory error".equals(log.msg)));
		// The failed share stays in the queue.
		assertNotNull(StoryBL.getNextStoryShareQueueID(app));

		// Once the real base URL is restored and the worker is woken, the retry sends the mail and
		// the share leaves the queue.
		System.setProperty("relive.baseUrl", server.getBaseUrl());
		ReliveApplication.ResetEventShare.set();
		assertTrue(outbox(1).get(0).startsWith("To: gus@example.com\n"));
		await("the share to leave the queue", () -> StoryBL.getNextStoryShareQueueID(app) == null);
	}

	@Test
	public void aShareKeepsTheBackslashesInItsSubjectAndMessage() throws Exception
	{
		String eventId = eventWithMembersPhotos(signedInUser("Bea Backslash"), 1, new ArrayList<String>());
		SharePicturesActivity pictures = sharePictures(eventId, 1);
		click(pictures, R.id.btnAll);
		ShareEmailActivity email = emailScreen(pictures);
		((EditText) email.findViewById(R.id.txtSubject)).setText("Beach \\ day");
		((EditText) email.findViewById(R.id.txtMessage)).setText("Look at these \\o/");
		send(email, "hal@example.com");

		String mail = outbox(1).get(0);
		// Each doubled backslash in the Java literals is one character. The mail and the story
		// saved on the device must each keep it as one, neither doubled nor dropped.
		assertTrue(mail, mail.contains("Subject: Beach \\ day\n") && mail.contains("Look at these \\o/"));
		await("the saved story on the device", () -> db().storiesGet().size() == 1);
		assertEquals("Beach \\ day", db().storiesGet().get(0).Name);
	}

	@Test
	public void aSharedPhotoUploadsBeforeThoseQueuedEarlier() throws Exception
	{
		RemoteUser user = signedInUser("Pia Priority");
		String eventId = user.createEvent(EVENT, hoursFromNow(-3), hoursFromNow(3)).get("Id").getAsString();
		AssetTrustBL.refreshTrustsFromPlatform(app);
		// two photos of this device's, contributed one after the other: their uploads are queued in that order
		List<String> paths = new ArrayList<String>();
		ArrayList<PhotoAsset01> photos = new ArrayList<PhotoAsset01>();
		// Photo i is taken i hours ago and contributed in turn. A 20 ms pause separates the two
		// contributions, so the first one is queued before the second.
		for (int i = 1; i <= 2; i++)
		{
			File file = new File(app.getCacheDir(), "IMG_000" + i + ".jpg");
			// Multiplying the colour by i gives the two files different pixels.
			Files.write(file.toPath(), RemoteUser.sampleJpeg(640, 480, 0x33aa66 * i));
			paths.add(file.getPath());
			ArrayList<PhotoAsset01> photo = new ArrayList<PhotoAsset01>(Arrays.asList(AssetBL.importAssetFromLibrary(app, 0, "Camera",
					hoursFromNow(-i).getTime(), file.getPath(), Uri.parse("file://" + file.getPath()), true)));
			AssetTrustBL.enqueueInclusionAssets(app, eventId, photo, photo);
			photos.addAll(photo);
			Thread.sleep(20);
		}
		SharePicturesActivity pictures = sharePictures(eventId, 2);
		GridView grid = (GridView) pictures.findViewById(R.id.gridThumbs);
		for (int i = 0; i < grid.getChildCount(); i++)
		{
			View thumb = grid.getChildAt(i).findViewById(R.id.imgThumb);
			// Only the second contributed photo is selected, matched by its id in the thumbnail's
			// tag rather than by grid position.
			if (photos.get(1).Id.equals(thumb.getTag()))
				thumb.performClick();
		}
		send(emailScreen(pictures), "ida@example.com");

		startSynchronizer();
		// The first asset the server lists must come from the second file's path, so the shared
		// photo was uploaded first although it was queued last.
		await("both photos uploaded", () -> user.listPhotos(eventId, 0, 25).getAsJsonArray("Assets").size() == 2);
		JsonObject first = user.listPhotos(eventId, 0, 25).getAsJsonArray("Assets").get(0).getAsJsonObject();
		assertEquals(paths.get(1), first.getAsJsonObject("Attributes").get("OriginalID").getAsString());
	}

	// ---- helpers

	/** An event of the user's with photos that another member uploaded (their ids added to photos), synchronized to the device. */
	private String eventWithMembersPhotos(RemoteUser user, final int count, List<String> photos) throws Exception
	{
		// The other member joins with the event's key and uploads count photos taken two hours
		// ago, inside the event's window of three hours either side of now. The sync then runs
		// until the device's asset query for the event returns exactly count rows.
		JsonObject event = user.createEvent(EVENT, hoursFromNow(-3), hoursFromNow(3));
		final String eventId = event.get("Id").getAsString();
		RemoteUser member = user("Bob Member");
		member.joinEvent(event.get("Key").getAsString());
		for (int i = 0; i < count; i++)
			photos.add(member.uploadPhoto(eventId, RemoteUser.sampleJpeg(64, 48, 0x3366cc + i), "beach" + i + ".jpg", hoursFromNow(-2)));
		startSynchronizer();
		await("the event's photos on the device", () -> db().getAssets(null, null, eventId, null, null, "asc").size() == count);
		return eventId;
	}

	/** ThumbsActivity as Home opens it for the event, then its Share. */
	private SharePicturesActivity sharePictures(String eventId, final int count) throws Exception
	{
		// The event's detail supplies the extras Home would pass: the name, and begin and end as
		// epoch milliseconds.
		AssetTrustDetail event = AssetTrustBL.getAssetTrustDetail(app, eventId, true);
		ThumbsActivity thumbs = open(new Intent(app, ThumbsActivity.class).putExtra("bundlekey_assettrustid", eventId)
				.putExtra("bundlekey_assettrustname", event.Name).putExtra("bundlekey_dateBegin", event.DateBegin.getTime())
				.putExtra("bundlekey_dateEnd", event.DateEnd.getTime()));
		click(thumbs, R.id.btnShare);
		final SharePicturesActivity pictures = follow(thumbs);
		// Waits until the grid has one child per photo, so callers can tap the children by index.
		await("the photos to pick from", () -> ((GridView) pictures.findViewById(R.id.gridThumbs)).getChildCount() == count);
		return pictures;
	}

	private static ShareEmailActivity emailScreen(SharePicturesActivity pictures) throws Exception
	{
		// Share on the picker starts the email screen, and follow opens the screen that was
		// started.
		click(pictures, R.id.btnShare);
		return follow(pictures);
	}

	/** Types the recipients, each ended by a comma, and sends. */
	private static void send(final ShareEmailActivity email, String... recipients) throws Exception
	{
		// Each setText replaces the field's text, and the trailing comma commits it, so the
		// recipients add up one by one.
		for (String recipient : recipients)
			((AutoCompleteTextView) email.findViewById(R.id.txtEmail)).setText(recipient + ",");
		click(email, R.id.btnRightPlain);
		// The email screen finishes once the share is queued. Sending happens later, which is why
		// callers wait on outbox.
		await("the share to be queued", () -> email.isFinishing());
	}

	/** The emails that the server wrote, sorted by their text, once there are that many. */
	private List<String> outbox(final int count) throws Exception
	{
		final File outbox = new File(dataDir.getRoot(), "outbox");
		// list() is null while the outbox folder does not exist yet. The wait needs exactly count
		// files, so a surplus mail makes it time out rather than pass.
		await(count + " emails in the outbox", () -> outbox.list() != null && outbox.list().length == count);
		List<String> mails = new ArrayList<String>();
		for (File mail : outbox.listFiles())
			mails.add(new String(Files.readAllBytes(mail.toPath()), StandardCharsets.UTF_8));
		// Sorting by text makes the order independent of file names, so a test can index the mails
		// by recipient.
		Collections.sort(mails);
		return mails;
	}

	private ReliveDatabaseAdapter db() throws Exception
	{
		// Each read goes through the app's database read instance, so polls see what the worker
		// and the sync wrote.
		return ReliveDatabaseAdapter.getReadInstance(app);
	}
}
