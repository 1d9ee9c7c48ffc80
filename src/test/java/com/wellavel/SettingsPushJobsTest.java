/*
 * Drives the settings screen, push registration and messages, the start after a reboot and the
 * date slider demo under Robolectric, against the test server through RemoteUser. Push tests
 * record a service start, take it with startedService and pass it to handle, which runs
 * GCMIntentService on it and waits until the service stops itself. pushToken then reads on the
 * server the token kept for this device's client agent, matched by the id stored in the app's
 * preferences, which prefs also reads for the settings checks.
 */
package com.wellavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.googlecode.melvono.widgets.DateSlider.MinimalDemo;
import com.wellavel.activities.DialogActivity;
import com.wellavel.activities.HomeActivity;
import com.wellavel.activities.SettingsActivity;
import com.wellavel.activities.SplashActivity;
import com.wellavel.businessLogic.AssetTrustBL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import server.RemoteUser;

/** Settings, push registration and messages, start on boot, and the date picker demo. */
public class SettingsPushJobsTest extends AppTestBase
{
	@Test
	public void settingsRowsFromHome() throws Exception
	{
		RemoteUser user = signedInUser("Sam Settings");
		String eventId = user.createEvent("Hidden party", hoursFromNow(-2), hoursFromNow(2)).get("Id").getAsString();
		// Refreshed from the server first, so Home has the event to list and to hide.
		AssetTrustBL.refreshTrustsFromPlatform(app);
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		home.get().new EventHideTask(home.get(), eventId).execute();
		await("Home to hide the event", () -> eventCount(home.get()) == 0);

		// Two taps on Home lead to the settings screen, whose start intent follow takes.
		click(home.get(), R.id.btnR);
		click(home.get(), R.id.btnOptionBottomLeft);
		SettingsActivity settings = follow(home.get());
		ListView rows = (ListView) settings.findViewById(R.id.listView);
		// Rows 1 and 2 each start a browser view of a fixed address.
		clickRow(rows, 1);
		assertEquals("https://play.google.com/store/apps/details?id=com.wellavel", browsed(settings));
		clickRow(rows, 2);
		assertEquals("http://app.example/Home/Support/", browsed(settings));

		// Row 3's checkbox stores the choice to list hidden events.
		rows.getChildAt(3).findViewById(R.id.chkSetting).performClick();
		assertTrue(prefs().getBoolean("setting_showhiddenevents", false));
		settings.finish();
		// On resume Home reads the setting again and lists the hidden event.
		home.pause().resume();
		await("Home to list the hidden event", () -> eventCount(home.get()) == 1);
	}

	@Test
	public void pushToggleDropsAndSendsToken() throws Exception
	{
		RemoteUser user = signedInUser("Tom Toggle");
		// Registering records a start of the push service; handling it completes the registration,
		// and the id is then sent to the server for this device.
		GCMRegistrar.register(app, ReliveApplication.getGCMSenderID());
		handle(startedService(GCMIntentService.class));
		String regId = GCMRegistrar.getRegistrationId(app);
		assertEquals(regId, pushToken(user));

		SettingsActivity settings = open(new Intent(app, SettingsActivity.class));
		View push = ((ListView) settings.findViewById(R.id.listView)).getChildAt(0).findViewById(R.id.chkSetting);
		// Unchecking push makes the app drop the token on the server and store false; checking
		// again sends the same registration id once more.
		push.performClick();
		await("the token to be dropped", () -> pushToken(user) == null);
		assertFalse(prefs().getBoolean("setting_pushnotifications", true));
		push.performClick();
		await("the token to be sent", () -> regId.equals(pushToken(user)));
	}

	@Test
	public void splashRegistersForPush() throws Exception
	{
		RemoteUser user = signedInUser("Pia Push");
		// No token is kept before the splash screen runs.
		assertNull(pushToken(user));

		// The splash screen starts registration itself, which records the service start handled
		// below.
		Robolectric.buildActivity(SplashActivity.class).setup();
		handle(startedService(GCMIntentService.class));

		assertFalse(GCMRegistrar.getRegistrationId(app).isEmpty());
		assertEquals(GCMRegistrar.getRegistrationId(app), pushToken(user));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // measures real text, as a device does
	@Config(qualifiers = "w360dp-h640dp") // the start's screen size
	public void messageInFrontShowsDialog() throws Exception
	{
		signedInUser("Mia Message");
		// A message for the signed-in user while the app is in front opens the dialog screen.
		handle(message("Ken added 2 photos to Lisbon Trip", ReliveApplication.UserID));

		DialogActivity dialog = open(shadowOf(app).getNextStartedActivity());
		TextView message = (TextView) dialog.findViewById(R.id.lblMessage);
		assertEquals("Ken added 2 photos to Lisbon Trip", message.getText().toString());
		assertEquals("the message on two lines", 2, message.getLineCount());
		assertTrue("the whole message shows", message.getHeight() >= message.getLayout().getHeight());
		Button thanks = (Button) dialog.findViewById(R.id.btnThanks);
		int shown = thanks.getHeight();
		// The button is measured at its laid-out width with no height limit; if the height it was
		// given is less than the one it asks for, its text is cut off.
		thanks.measure(View.MeasureSpec.makeMeasureSpec(thanks.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		assertTrue("the whole of Thanks shows: " + shown + " of " + thanks.getMeasuredHeight(), shown >= thanks.getMeasuredHeight());
		thanks.performClick();
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void messageInBackgroundNotifiesAndOpensSplash() throws Exception
	{
		signedInUser("Ben Background");
		// the app's process drops out of the foreground
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
		handle(message("New photos", ReliveApplication.UserID));

		// In the background no screen opens; a notification shows the text, and tapping it opens
		// the splash screen.
		assertNull(shadowOf(app).getNextStartedActivity());
		Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals("New photos", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(SplashActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void messageForAnotherUserDoesNothing() throws Exception
	{
		signedInUser("Ned Nobody");
		// Addressed to another user's owner id, so neither a screen nor a notification follows.
		handle(message("Not yours", user("Olga Other").ownerId));

		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
	}

	@Test
	public void bootStartsSyncForStoredUser() throws Exception
	{
		RemoteUser user = signedInUser("Bo Boot");
		user.createEvent("After the reboot", hoursFromNow(-1), hoursFromNow(1));
		// Cleared, so the await can only pass once the boot path has restored the user.
		ReliveApplication.UserID = null;

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		// The boot broadcast records a synchronizer start; that intent is taken and the service
		// created from it.
		Robolectric.buildService(SynchronizerService.class, startedService(SynchronizerService.class)).create();

		await("the event to sync after boot", () -> ReliveApplication.UserID != null && AssetTrustBL.getAssetTrustDetailList(app, true).size() == 1);
	}

	@Test
	public void datePickerDemoShowsChosenDate() throws Exception
	{
		Intent intent = new Intent().setClassName(app, "com.googlecode.melvono.widgets.DateSlider.MinimalDemo");
		// The demo screen must be declared in the manifest, or the intent resolves to nothing.
		assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
		MinimalDemo demo = open(intent);

		click(demo, R.id.defaultDateSelectButton);
		Dialog slider = ShadowDialog.getLatestDialog();
		View root = slider.getWindow().getDecorView();
		// DatePicker months count from zero, so 1 is the second month; the Set button applies the
		// date and closes the slider.
		find(root, DatePicker.class, null).updateDate(2024, 1, 29);
		find(root, Button.class, "Set").performClick();

		assertFalse(slider.isShowing());
		// %n gives the platform's line separator, the break the label holds.
		assertEquals(String.format("The chosen date:%n29. February 2024"), ((TextView) demo.findViewById(R.id.selectedDateLabel)).getText().toString());
	}

	private SharedPreferences prefs()
	{
		return app.getSharedPreferences("relivePreferences1", Context.MODE_PRIVATE);
	}

	private NotificationManager notifications()
	{
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The push token that the server keeps on this device's client agent, or null. */
	private String pushToken(RemoteUser user)
	{
		// Only the agent whose id matches the stored client agent id counts; it returns null when
		// the server keeps no push token for it.
		for (JsonElement agent : user.clientAgents())
		{
			JsonObject json = agent.getAsJsonObject();
			if (json.get("Id").getAsString().equals(prefs().getString("client_agent_id", null)))
				return json.has("PushToken") ? json.getAsJsonObject("PushToken").get("Token").getAsString() : null;
		}
		throw new AssertionError("this device has no client agent on the server");
	}

	/** A push message as the push service delivers it. */
	private Intent message(String text, String forUserId)
	{
		return new Intent("com.google.android.c2dm.intent.RECEIVE").setClassName(app, GCMIntentService.class.getName())
				.putExtra("text", text).putExtra("for", forUserId);
	}

	/** The recorded request to start the given service. */
	private Intent startedService(Class<?> service)
	{
		// Each recorded start read here is consumed, including ones for other services skipped on
		// the way, so a later call only sees starts recorded after it.
		for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService())
			if (intent.getComponent().getClassName().equals(service.getName()))
				return intent;
		throw new AssertionError(service.getSimpleName() + " was not started");
	}

	/** Hands the intent to GCMIntentService as Android does and waits until the service is done with it. */
	private void handle(Intent intent) throws Exception
	{
		// startCommand with flags 0 and start id 1, as the system delivers one intent; the service
		// stops itself once done, which is the signal the wait polls for.
		ServiceController<GCMIntentService> service = Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
		await("GCMIntentService to handle " + intent.getAction(), () -> shadowOf(service.get()).isStoppedBySelf());
	}

	private static int eventCount(HomeActivity home)
	{
		ListView list = (ListView) home.findViewById(R.id.listViewEvents);
		// -1 while Home has no adapter yet, so "not loaded" is kept apart from zero events.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	private static void clickRow(ListView rows, int position)
	{
		// The position is passed as the row's id as well.
		rows.performItemClick(rows.getChildAt(position), position, position);
	}

	/** The address of the browser intent that the activity started. */
	private static String browsed(Activity activity) throws Exception
	{
		Intent intent = nextStarted(activity);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The browser intent must be a view action; its data is the address it opens.
		return intent.getDataString();
	}
}
