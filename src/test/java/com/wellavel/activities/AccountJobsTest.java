/*
 * Runs sign-up, sign-in by email and by Facebook, sign-out and a restarted app through the
 * activities against the test server. Each outcome is checked on both sides: in the shared
 * preferences the app writes, and in what the server answers for the same account. A screen hands
 * off by finishing with a result code that resultOf reads, and the next screen is found from the
 * intent the previous one started. Restart cases clear the in-memory user id and session cookie
 * but keep the preferences.
 */
package com.wellavel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellavel.AppTestBase;
import com.wellavel.R;
import com.wellavel.ReliveApplication;
import com.wellavel.api.APIClient;
import com.wellavel.businessLogic.ClientBL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import com.google.gson.JsonElement;

import java.io.IOException;

import server.RemoteUser;

/** Sign up, sign in by email or Facebook, sign out and the restarted app, through the app's screens. */
public class AccountJobsTest extends AppTestBase
{
    @Test
    public void signUpCreatesTheAccountSignsInAndOpensHome() throws Exception
    {
        // Welcome is kept as a controller so it can be paused and resumed later, as a screen does
        // when it comes back to the front.
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        SignInActivity signIn = signInFrom(welcome.get());
        click(signIn, R.id.btnSignUp);
        CreateAccountActivity create = follow(signIn);
        type(create, R.id.txtName, "Ann Lee");
        type(create, R.id.txtEmailAddress, "ann@example.com");
        // Sign up stays disabled until the password is typed as well.
        assertFalse(create.findViewById(R.id.btnSignUp).isEnabled());
        type(create, R.id.txtPassword, "pw1");
        click(create, R.id.btnSignUp);

        assertEquals(48880, resultOf(create));
        // A fresh client signs in with the same email and password, which proves the account
        // exists on the server. Its owner id must equal the id the app stored.
        JsonElement owner = signedOut().signIn("ann@example.com", "pw1").get("OwnerId");
        assertEquals(owner.getAsString(), prefs().getString("user_id", null));
        // CreateAccount's result has no one waiting (SignIn handed off and finished); Welcome
        // finds the user when it comes back to the front.
        welcome.pause().resume();
        assertEquals(HomeActivity.class.getName(), nextStarted(welcome.get()).getComponent().getClassName());
    }

    @Test
    public void signUpKeepsAPasswordWithNonLatinLettersAndABackslash() throws Exception
    {
        CreateAccountActivity create = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        // Cyrillic letters in the name and password, plus a backslash, must reach the server
        // unchanged, since the same string signs in afterwards.
        type(create, R.id.txtName, "Анна Ли");
        type(create, R.id.txtEmailAddress, "anna@example.com");
        type(create, R.id.txtPassword, "пароль\\1");
        click(create, R.id.btnSignUp);

        assertEquals(48880, resultOf(create));
        JsonElement owner = signedOut().signIn("anna@example.com", "пароль\\1").get("OwnerId");
        assertEquals(owner.getAsString(), prefs().getString("user_id", null));
    }

    @Test
    public void aCallWithTheServerOutOfReachFailsWithTheNetworkError() throws Exception
    {
        System.setProperty("relive.baseUrl", "http://localhost:1/"); // the server can't be reached
        try
        {
            // A call that cannot connect must surface as a RuntimeException whose cause is the
            // IOException.
            APIClient.createUser(app, "Ann Lee", "ann@example.com", "pw1");
            fail("a call without a network succeeded");
        }
        catch (RuntimeException failed)
        {
            assertTrue(String.valueOf(failed), failed.getCause() instanceof IOException);
        }
    }

    @Test
    public void signInByEmailStoresUserTokenAndClientAgentAndOpensHome() throws Exception
    {
        RemoteUser ann = user("Ann");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        click(welcome, R.id.btnSignIn);
        Intent signInIntent = nextStarted(welcome);
        SignInActivity signIn = open(signInIntent);
        type(signIn, R.id.txtEmailAddress, ann.email);
        // Sign in stays disabled until the password is typed.
        assertFalse(signIn.findViewById(R.id.btnSignIn).isEnabled());
        type(signIn, R.id.txtPassword, "secret");
        click(signIn, R.id.btnSignIn);

        assertEquals(48880, resultOf(signIn));
        assertEquals(ann.ownerId, ReliveApplication.UserID);
        assertEquals(ann.ownerId, prefs().getString("user_id", null));
        assertEquals(ann.accessToken, prefs().getString("relive_access_token", null));
        // The client agent registered at sign-in must be in the server's list for the user.
        String agentId = prefs().getString("client_agent_id", null);
        assertNotNull(agentId);
        assertTrue(ann.clientAgents().toString().contains(agentId));
        // Welcome starts Home only once it gets SignIn's result, so the result is fed back by
        // hand.
        shadowOf(welcome).receiveResult(signInIntent, 48880, null);
        assertEquals(HomeActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
    }

    @Test
    public void signInWithFacebookCreatesTheSocialUserAndSignsIn() throws Exception
    {
        SignInActivity signIn = signInFrom(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
        click(signIn, R.id.btnFacebook);

        assertEquals(48880, resultOf(signIn));
        // The stored Facebook token is the one the app's Facebook object holds, and signing in
        // with it on the server yields the same user.
        String token = prefs().getString("facebook_access_token", null);
        assertEquals(ReliveApplication.Facebook.getAccessToken(), token);
        assertEquals(ReliveApplication.UserID, signedOut().signInSocial(token).get("OwnerId").getAsString());
        assertNotNull(prefs().getString("client_agent_id", null));
    }

    @Test
    public void signOutClearsTheDeviceAndOpensWelcome() throws Exception
    {
        signedInUser("Ann");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // btnR opens the options, whose top-left option must read Sign Out.
        click(home, R.id.btnR);
        assertEquals("Sign Out", ((TextView) home.findViewById(R.id.lblOptionTopLeft)).getText().toString());
        click(home, R.id.btnOptionTopLeft);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to sign out?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button runs the sign-out, and idling lets the work it posts finish before
        // the checks.
        idle();

        assertNull(ReliveApplication.UserID);
        assertFalse(prefs().contains("user_id"));
        assertFalse(prefs().contains("relive_access_token"));
        assertEquals(WelcomeActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        assertTrue(home.isFinishing());
        try
        {
            // Only a NullPointerException counts as the expected refusal. A success or any other
            // exception fails the test.
            APIClient.getWatermark(app);
            fail("the session outlived the sign-out");
        }
        catch (NullPointerException refused)
        {
            // postData answered null: the cookie is gone and no token is left to sign in with
        }
    }

    @Test
    public void restartedAppOpensHomeAndSignsInAgainWithTheStoredToken() throws Exception
    {
        RemoteUser ann = signedInUser("Ann");
        ann.createEvent("Picnic", hoursFromNow(-1), hoursFromNow(2));
        // the process ends: what it held in memory (the user, the session cookie) goes, its preferences stay
        ReliveApplication.UserID = null;
        APIClient.clearCookies();

        // Splash, started anew, must route to Home from what the preferences still hold.
        HomeActivity home = follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
        startSynchronizer();

        final ListView events = (ListView) home.findViewById(R.id.listViewEvents);
        // The list fills only after the synchronizer's calls sign in again with the stored token
        // and fetch the event.
        await("the event list after the client signed in again", () -> events.getAdapter() != null && events.getAdapter().getCount() == 1);
        View row = events.getAdapter().getView(0, null, events);
        assertEquals("Picnic", ((TextView) row.findViewById(R.id.lblEventName)).getText().toString());
    }

    @Test
    public void refusedSignInAndSignUpShowTheCodesMessages() throws Exception
    {
        RemoteUser ann = user("Ann");
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        type(signIn, R.id.txtEmailAddress, ann.email);
        type(signIn, R.id.txtPassword, "wrong");
        // A refused sign-in shows the server's message in a dialog, and the screen stays open with
        // no user set.
        click(signIn, R.id.btnSignIn);
        awaitMessage("Incorrect email address and/or password.");
        assertFalse(signIn.isFinishing());
        assertNull(ReliveApplication.UserID);

        CreateAccountActivity create = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        type(create, R.id.txtName, "Other Ann");
        type(create, R.id.txtEmailAddress, ann.email);
        type(create, R.id.txtPassword, "pw2");
        // An email that is already registered is refused in the same way.
        click(create, R.id.btnSignUp);
        awaitMessage("Sorry, that email address has already been used to sign up.");
        assertFalse(create.isFinishing());
        assertNull(ReliveApplication.UserID);
    }

    @Test
    public void restartedFacebookUserSignsInAgainWithItsFacebookToken() throws Exception
    {
        SignInActivity signIn = signInFrom(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
        click(signIn, R.id.btnFacebook);
        resultOf(signIn);
        // The agent id and the cookie are removed, so a stored agent id afterwards must come from
        // calls made after signing in again.
        prefs().edit().remove("client_agent_id").commit();
        APIClient.clearCookies();

        // its first call gets 401 and signs in again with the stored Facebook token

        ClientBL.refreshClients(app);
        assertNotNull(prefs().getString("client_agent_id", null));
    }

    private static SignInActivity signInFrom(WelcomeActivity welcome) throws Exception
    {
        click(welcome, R.id.btnSignIn);
        return follow(welcome);
    }

    private static void type(Activity activity, int id, String text)
    {
        ((EditText) activity.findViewById(id)).setText(text);
        // Idles after the text is set, so work posted in response, such as enabling a button, has
        // run before the next check.
        idle();
    }

    /** Waits for the screen to finish and returns its result code. */
    private static int resultOf(final Activity activity) throws Exception
    {
        // Waits for the screen to finish, because the result code is read only after the screen
        // has set it.
        await(activity.getClass().getSimpleName() + " to finish", activity::isFinishing);
        return shadowOf(activity).getResultCode();
    }

    private static void awaitMessage(final String message) throws Exception
    {
        // Matches the latest alert dialog only while it is showing. String.valueOf turns a missing
        // message into the text "null", which never matches.
        await("the message \"" + message + "\"", () -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
        });
    }

    private SharedPreferences prefs()
    {
        // The file name and private mode 0 must match the preferences the app writes.
        return app.getSharedPreferences("relivePreferences1", 0);
    }
}
