/*
 * Checks photo rules on an event that Ann owns and Bob has joined, built fresh before each test:
 * paged photo lists, likes and comments limited to members, comment deletion by the author only,
 * and sharing a story by email. Photos are tiny one-colour JPEGs from RemoteUser.sampleJpeg, named
 * after their colour. The sharing test reads the mail files the server writes into the outbox
 * folder of the test's temporary data directory.
 */
package server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;

public class PhotoRulesTest extends ServerTestBase {

	private RemoteUser ann, bob;
	private String eventId;

	@Before
	public void annsEventWithBob() {
		ann = user("Ann");
		bob = user("Bob");
		eventId = ann.createEvent("Picnic", hoursFromNow(-1), hoursFromNow(5)).get("Id").getAsString();
		bob.joinEvent(eventId);
	}

	/**
	 * The colour goes into the file name as a decimal number; for example, 0x00ff00 gives
	 * IMG_65280.jpg.
	 */
	private String upload(RemoteUser user, int rgb) {
		return user.uploadPhoto(eventId, RemoteUser.sampleJpeg(8, 8, rgb), "IMG_" + rgb + ".jpg", new Date());
	}

	@Test
	public void theEventsPhotoListIsPagedInUploadOrder() {
		byte[] jpeg = RemoteUser.sampleJpeg(8, 8, 0xff0000);
		String first = ann.uploadPhoto(eventId, jpeg, "IMG_1.jpg", new Date());
		String second = upload(bob, 0x00ff00), third = upload(ann, 0x0000ff);
		// There are three uploads and the page size is 2. The page at offset 0 holds the first two
		// in upload order with HasMore true. The page at offset 2 holds only the third, with
		// HasMore false.
		JsonObject page = bob.listPhotos(eventId, 0, 2);
		assertTrue(page.get("HasMore").getAsBoolean());
		JsonObject photo = page.getAsJsonArray("Assets").get(0).getAsJsonObject();
		assertEquals(Arrays.asList("PhotoAsset01", first, ann.clientId, "IMG_1.jpg"), Arrays.asList(photo.get("__type").getAsString(),
				photo.get("Id").getAsString(), photo.get("OriginClientId").getAsString(), photo.get("OriginalName").getAsString()));
		assertEquals(second, page.getAsJsonArray("Assets").get(1).getAsJsonObject().get("Id").getAsString());
		// download sends no cookie, so this checks that the s1Kpx size path is served without a
		// session and returns the uploaded bytes unchanged.
		assertArrayEquals(jpeg, signedOut().download(photo.getAsJsonObject("SizePaths").get("s1Kpx").getAsString()));
		JsonObject last = bob.listPhotos(eventId, 2, 2);
		assertFalse(last.get("HasMore").getAsBoolean());
		assertEquals(third, last.getAsJsonArray("Assets").get(0).getAsJsonObject().get("Id").getAsString());
	}

	@Test
	public void aLikeOrCommentByANonMemberIsRefused() {
		String photo = upload(ann, 0xff0000);
		RemoteUser stranger = user("Eve");
		// Eve is signed in but not a member, so both calls must be refused with Status 2. Nothing
		// is stored, as the empty Texts list later confirms.
		assertEquals(2, stranger.like(photo).get("Status").getAsInt());
		assertEquals(2, stranger.comment(photo, "hi").get("Status").getAsInt());
		assertEquals(1, bob.like(photo).get("Status").getAsInt());
		JsonObject detail = ann.comments(photo);
		assertEquals(0, detail.getAsJsonArray("Texts").size());
		assertEquals("Bob", detail.getAsJsonArray("Votes").get(0).getAsJsonObject().get("FullName").getAsString());
		// MyVote depends on the caller: Bob liked the photo, so he sees 1.
		assertEquals(1, bob.comments(photo).get("MyVote").getAsInt());
	}

	@Test
	public void onlyItsAuthorMayDeleteAComment() {
		String photo = upload(ann, 0xff0000);
		bob.comment(photo, "Nice one");
		// A comment is named by its text. Ann owns the photo but not the comment, so her delete is
		// refused and the comment stays.
		assertEquals(2, ann.deleteComment(photo, "Nice one").get("Status").getAsInt());
		assertEquals(1, ann.comments(photo).getAsJsonArray("Texts").size());
		assertEquals(1, bob.deleteComment(photo, "Nice one").get("Status").getAsInt());
		assertEquals(0, ann.comments(photo).getAsJsonArray("Texts").size());
	}

	@Test
	public void aShareWritesOneOutboxEmailPerRecipient() throws Exception {
		String red = upload(ann, 0xff0000), green = upload(bob, 0x00ff00);
		JsonObject story = ann.saveStory("Picnic", red, green);
		assertEquals("PhotoAsset01", story.getAsJsonArray("Parts").get(1).getAsJsonObject().getAsJsonObject("Asset").get("__type").getAsString());
		// The true flag adds a third, non-email target after the two email addresses. Only the
		// email targets are expected to produce outbox files, hence two mails.
		assertEquals(1, ann.shareByEmail(story.get("Id").getAsString(), "Our picnic", "Look!", true, "cy@example.com", "di@example.com").get("Status").getAsInt());
		File[] mails = new File(dataDir.getRoot(), "outbox").listFiles();
		assertEquals(2, mails.length);
		// Sorting the file names gives a fixed order, and the checks below expect the second file
		// to be the mail to the second recipient.
		Arrays.sort(mails);
		String mail = new String(Files.readAllBytes(mails[1].toPath()), StandardCharsets.UTF_8);
		JsonArray photos = ann.photosById(red, green);
		// The mail must start with its To header. It must also hold the subject header, the
		// message on a line of its own, a link ending in the story id, and the s1Mpx path of both
		// story photos.
		assertTrue(mail, mail.startsWith("To: di@example.com\n"));
		assertTrue(mail, mail.contains("Subject: Our picnic\n") && mail.contains("\nLook!\n") && mail.contains("story/" + story.get("Id").getAsString()));
		assertTrue(mail, mail.contains(photos.get(0).getAsJsonObject().getAsJsonObject("SizePaths").get("s1Mpx").getAsString()));
		assertTrue(mail, mail.contains(photos.get(1).getAsJsonObject().getAsJsonObject("SizePaths").get("s1Mpx").getAsString()));
	}
}
