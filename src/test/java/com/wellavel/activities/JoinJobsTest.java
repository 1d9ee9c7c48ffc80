/*
 * Robolectric tests that drive the app's event-joining screens from end to end and check the
 * outcome both on screen and in the RemoteUser records that the server package keeps. Each test
 * creates a host's event, then walks a guest through the screens: a scanner or a typed code or
 * link leads to the confirmation screen. Each screen's result is handed back to its caller by hand
 * through returnResult. Scanning feeds generated QR frames to the shadow camera. Location-based
 * tests set the GPS provider's last known fix before SplashActivity starts.
 */
package com.wellavel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.wellavel.AppTestBase;
import com.wellavel.R;
import com.wellavel.ReliveApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import server.RemoteUser;

/** Joining an event: by QR scan, by typed or linked code, or a nearby event. */
public class JoinJobsTest extends AppTestBase
{
	/**
	 * Invite QR codes are this prefix plus an event's Id; a scanned link without it, as in
	 * aQrThatIsNoInviteLinkIsAnInvalidCode, is answered with "Invalid code."
	 */
	private static final String INVITE = "http://www.eventshare.example/event/join/";

	@Test
	public void joinByScanFromHome() throws Exception
	{
		// Scans use the event's Id, while links and typed lookups use its Key.
		String id = picnic().get("Id").getAsString();
		RemoteUser bob = signedInUser("Bob Guest");
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = controller.get();
		// These two taps open the scanner that scan then follows.
		click(home, R.id.btnR);
		click(home, R.id.btnOptionBottomRight);
		scan(home, INVITE + id);

		EventJoinConfirmActivity confirm = follow(home);
		assertEquals("Picnic", text(confirm, R.id.lblEvent));
		assertEquals("Ann Host", text(confirm, R.id.lblHost));
		assertFalse(text(confirm, R.id.lblEnd).isEmpty());
		join(confirm, home);
		// Home stays open after the join, unlike the lookup and scan screens below, and the event
		// Id is queued in QueueAssetTrust.
		assertFalse(home.isFinishing());
		assertTrue(ReliveApplication.QueueAssetTrust.contains(id));
		assertEquals(id, bob.joinedEvents().get(0).getAsJsonObject().get("Id").getAsString());

		// Pausing and resuming Home is what makes it start ThumbsActivity for the newly joined
		// event.
		controller.pause().resume();
		assertEquals(ThumbsActivity.class.getName(), nextStarted(home).getComponent().getClassName());
		await("the event on Home", () -> eventCount(home) == 1);
	}

	@Test
	public void joinByLink() throws Exception
	{
		String key = picnic().get("Key").getAsString();
		RemoteUser bob = signedInUser("Bob Guest");
		// A VIEW intent on the join link carries the Key, which reaches EventLookupActivity
		// already filled into the code field.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("relive://event/join/" + key))).setup().get();
		HomeActivity home = follow(splash);
		EventLookupActivity lookup = follow(home);
		assertEquals(key, text(lookup, R.id.txtEventCode));

		EventJoinConfirmActivity confirm = follow(lookup);
		join(confirm, lookup);
		assertTrue(lookup.isFinishing());
		assertEquals(1, bob.joinedEvents().size());
	}

	@Test
	public void signedOutJoinFromWelcomeSignsInFirst() throws Exception
	{
		String id = picnic().get("Id").getAsString();
		// user() gives a guest who is not signed in, unlike signedInUser(), so the join has to go
		// through the sign-in screens first.
		RemoteUser bob = user("Bob Guest");
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		click(welcome, R.id.btnJoinEvent);
		scan(welcome, INVITE + id);
		signIn(welcome, bob);

		HomeActivity home = follow(welcome);
		EventLookupActivity lookup = follow(home);
		join(follow(lookup), lookup);
		assertEquals(1, bob.joinedEvents().size());
	}

	@Test
	public void joinNearbyEvent() throws Exception
	{
		RemoteUser ann = user("Ann Host");
		// The guest's fix at longitude 8.002 is 0.002 degrees from the event, about 150 m at
		// latitude 47, and the splash screen offers this event.
		ann.createDiscoverableEvent("Beach party", hoursFromNow(-1), hoursFromNow(3), 47.0, 8.0);
		RemoteUser bob = user("Bob Guest");
		ActivityController<WelcomeNearbyActivity> controller = Robolectric.buildActivity(WelcomeNearbyActivity.class,
				nextStarted(splashAt(47.0, 8.002))).setup();
		WelcomeNearbyActivity nearby = controller.get();
		assertEquals("Would you like to join Beach party by Ann Host?", text(nearby, R.id.lblEventDescription));
		click(nearby, R.id.btnJoinEvent);

		EventJoinConfirmActivity confirm = follow(nearby);
		click(confirm, R.id.btnJoinEvent);
		// Tapping Join while signed out opens sign-up, and the join finishes only after the
		// sign-in result comes back.
		signIn(confirm, bob);
		await("the join", confirm::isFinishing);
		assertEquals(1, bob.joinedEvents().size());
		returnResult(confirm, nearby);
		controller.pause().resume();
		assertEquals(HomeActivity.class.getName(), nextStarted(nearby).getComponent().getClassName());
	}

	@Test
	public void eventJoinScreenScansAndJoins() throws Exception
	{
		String id = picnic().get("Id").getAsString();
		RemoteUser bob = signedInUser("Bob Guest");
		Intent intent = new Intent().setClassName(app, EventJoinActivity.class.getName());
		// This fails unless EventJoinActivity is declared in the manifest.
		assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
		EventJoinActivity screen = open(intent);
		click(screen, R.id.btnScan);
		scan(screen, INVITE + id);

		join(follow(screen), screen);
		assertEquals(1, bob.joinedEvents().size());
	}

	@Test
	public void aQrThatIsNoInviteLinkIsAnInvalidCode() throws Exception
	{
		signedInUser("Bob Guest");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		click(home, R.id.btnR);
		click(home, R.id.btnOptionBottomRight);
		scan(home, "http://www.eventshare.example/about");

		assertEquals("Invalid code.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void lookupShowsUnknownAndAlreadyJoinedCodes() throws Exception
	{
		String key = picnic().get("Key").getAsString();
		signedInUser("Bob Guest").joinEvent(key);
		EventLookupActivity lookup = Robolectric.buildActivity(EventLookupActivity.class).setup().get();

		lookUp(lookup, "ZZZZ99");
		await("the invalid label", () -> lookup.findViewById(R.id.lblInvalid).getVisibility() == View.VISIBLE);
		// The lower-cased Key is still recognised as an event Bob already joined.
		lookUp(lookup, key.toLowerCase());
		await("the already-joined label", () -> lookup.findViewById(R.id.lblAlreadyJoined).getVisibility() == View.VISIBLE);
		// Neither an unknown code nor an already-joined one leads to another screen.
		assertNull(shadowOf(lookup).getNextStartedActivity());
	}

	@Test
	public void aJoinTheServerRefusesKeepsTheConfirmationOpenAndSaysSo() throws Exception
	{
		RemoteUser ann = user("Ann Host");
		String id = ann.createEvent("Picnic", hoursFromNow(-1), hoursFromNow(5)).get("Id").getAsString();
		RemoteUser bob = signedInUser("Bob Guest");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		click(home, R.id.btnR);
		click(home, R.id.btnOptionBottomRight);
		scan(home, INVITE + id);
		EventJoinConfirmActivity confirm = follow(home);
		// Deleting the event after confirmation opened makes the server refuse the join.
		ann.deleteEvent(id); // gone before Bob taps Join

		click(confirm, R.id.btnJoinEvent);
		// The join's answer arrives asynchronously, so the test polls; String.valueOf keeps a
		// dialog without a message from throwing.
		await("the join's error", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Unable to join this event.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertFalse(confirm.isFinishing());
		// A refused join leaves AssetTrustIDNew unset.
		assertNull(ReliveApplication.AssetTrustIDNew);
		assertEquals(0, bob.joinedEvents().size());
	}

	@Test
	public void withoutNearbyEventOrDecliningItTheUserIsWelcomed() throws Exception
	{
		user("Ann Host").createDiscoverableEvent("Beach party", hoursFromNow(-1), hoursFromNow(3), 47.0, 8.0);
		// A fix 0.1 degrees north, about 11 km away, gets no nearby offer and goes straight to
		// Welcome.
		assertEquals(WelcomeActivity.class.getName(), nextStarted(splashAt(47.1, 8.0)).getComponent().getClassName());

		WelcomeNearbyActivity nearby = follow(splashAt(47.0, 8.0));
		click(nearby, R.id.btnNoThanks);
		assertEquals(WelcomeActivity.class.getName(), nextStarted(nearby).getComponent().getClassName());
		assertTrue(nearby.isFinishing());
	}

	private JsonObject picnic()
	{
		return user("Ann Host").createEvent("Picnic", hoursFromNow(-1), hoursFromNow(5));
	}

	private SplashActivity splashAt(double latitude, double longitude)
	{
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		return Robolectric.buildActivity(SplashActivity.class).setup().get();
	}

	/**
	 * Opens the scanner that the caller started, shows its camera a QR code, and returns its result.
	 * Like a hand that holds the phone, the code turns a quarter between frames: zxing finds no code
	 * in a few perfect images (about 1 in 140 invite links) that it reads when they are turned.
	 */
	private static void scan(Activity caller, String text) throws Exception
	{
		// _camera is read by reflection so that preview frames can be pushed through the shadow
		// camera.
		CaptureActivity capture = follow(caller);
		Camera camera = ReflectionHelpers.getField(capture, "_camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The code is drawn as a square whose side is the preview height, so it fits the frame in
		// both directions.
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
		// The loop stops as soon as the scanner decodes and finishes; rotate90 runs after each
		// frame, giving four orientations at most.
		for (int turn = 0; turn < 4 && !capture.isFinishing(); turn++, qr.rotate90())
		{
			// NV21 frames hold a full luminance plane plus half as many chroma bytes; for example,
			// 640 by 480 gives 307200 plus 153600, or 460800 bytes. Only the luminance is written,
			// and the chroma stays zero.
			byte[] frame = new byte[size.width * size.height * 3 / 2];
			for (int y = 0; y < size.height; y++)
				for (int x = 0; x < size.width; x++)
					frame[y * size.width + x] = (byte) (x < qr.getWidth() && qr.get(x, y) ? 0 : 255);
			shadowOf(camera).invokePreviewCallback(frame);
		}
		// The scan fails here if none of the four orientations decoded.
		assertTrue(capture.isFinishing());
		returnResult(capture, caller);
	}

	/** Signs the user in through the sign-up screen that the caller started, and returns its result. */
	private static void signIn(Activity caller, RemoteUser user) throws Exception
	{
		SignUpActivity signUp = follow(caller);
		click(signUp, R.id.btnSignIn);
		SignInActivity signIn = follow(signUp);
		((TextView) signIn.findViewById(R.id.txtEmailAddress)).setText(user.email);
		((TextView) signIn.findViewById(R.id.txtPassword)).setText("secret");
		click(signIn, R.id.btnSignIn);
		await("the sign-in", signIn::isFinishing);
		// Results go back innermost first: sign-in to sign-up, then sign-up to the caller.
		returnResult(signIn, signUp);
		returnResult(signUp, caller);
	}

	private static void join(EventJoinConfirmActivity confirm, Activity caller) throws Exception
	{
		click(confirm, R.id.btnJoinEvent);
		// The confirmation sets its result before finishing, so waiting for isFinishing makes sure
		// the result is there to forward.
		await("the join", confirm::isFinishing);
		returnResult(confirm, caller);
	}

	private static void lookUp(EventLookupActivity lookup, String code)
	{
		((TextView) lookup.findViewById(R.id.txtEventCode)).setText(code);
		click(lookup, R.id.btnLookupEvent);
	}

	private static void returnResult(Activity child, Activity caller)
	{
		// Request code 0 is passed whatever the caller asked with; idle then runs the work that
		// handling the result posts.
		shadowOf(caller).callOnActivityResult(0, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}

	private static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int eventCount(HomeActivity home)
	{
		ListView list = (ListView) home.findViewById(R.id.listViewEvents);
		// -1 means the list has no adapter yet, which await can tell apart from an empty list.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}
}
