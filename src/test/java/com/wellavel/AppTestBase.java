package com.wellavel;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellavel.api.APIClient;
import com.wellavel.task.IdentityLoadTask;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import server.RemoteUser;
import server.ServerTestBase;

/**
 * Base of the app's job tests: the server replacement runs in-process on a free port, the app
 * points at it, the app's static state starts clean, and the background service's threads (and
 * screens' tasks still waiting for the photo bucketing) end with the test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase extends ServerTestBase
{
    protected android.app.Application app;

    @Before
    public void pointAppAtServer()
    {
        System.setProperty("relive.baseUrl", server.getBaseUrl());
        app = RuntimeEnvironment.getApplication();
        ReliveApplication.UserID = null;
        ReliveApplication.EventCode = null;
        ReliveApplication.AssetTrustCurrent = null;
        ReliveApplication.AssetTrustIDNew = null;
        ReliveApplication.FacebookReauthRequired = false;
        ReliveApplication.SkipLocalImport = true;
        ReliveApplication.QueueAssetTrust.clear();
        ReliveApplication.ActivityCurrent = null;
        APIClient.clearCookies();
    }

    @After
    public void stopSynchronizer() throws InterruptedException
    {
        // A stop that lands in a lock wait can be caught by a worker's own catch-all, so the
        // threads are stopped again until none is left.
        for (int round = 0; round < 50 && stopWaitingThreads() > 0; round++)
            Thread.sleep(100);
    }

    @SuppressWarnings("deprecation")
    private static int stopWaitingThreads()
    {
        int stopped = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet())
        {
            for (StackTraceElement frame : thread.getStackTrace())
            {
                if (frame.getClassName().startsWith(SynchronizerService.class.getName())
                        || frame.getClassName().equals(AutoResetEvent.class.getName()) && thread.getName().startsWith("AsyncTask"))
                {
                    thread.stop();
                    stopped++;
                    break;
                }
            }
        }
        return stopped;
    }

    /** A new user on the server, signed in on this device through the app's IdentityLoadTask. */
    protected RemoteUser signedInUser(String fullName) throws Exception
    {
        RemoteUser user = user(fullName);
        Activity host = Robolectric.buildActivity(Activity.class).create().get();
        new IdentityLoadTask(host, user.email, "secret").execute().get(20, TimeUnit.SECONDS);
        idle();
        assertNotNull("the app did not sign in", ReliveApplication.UserID);
        return user;
    }

    /** Starts the background service, whose threads run until the test ends. */
    protected SynchronizerService startSynchronizer()
    {
        return Robolectric.buildService(SynchronizerService.class).create().get();
    }

    protected static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most 30 seconds. */
    protected static void await(String what, Callable<Boolean> condition) throws Exception
    {
        long end = System.currentTimeMillis() + 30000;
        while (true)
        {
            idle();
            if (Boolean.TRUE.equals(condition.call()))
                return;
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /** The next activity that the given one started, waiting for it. */
    protected static Intent nextStarted(final Activity from) throws Exception
    {
        final Intent[] next = new Intent[1];
        await("an activity started by " + from.getClass().getSimpleName(), new Callable<Boolean>()
        {
            public Boolean call()
            {
                next[0] = shadowOf(from).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Creates, starts and resumes the activity that the intent names, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) throws Exception
    {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the next activity that the given one started. */
    protected static <T extends Activity> T follow(Activity from) throws Exception
    {
        return open(nextStarted(from));
    }

    /** The first view of that type (and text, if given) in the tree. */
    protected static <T extends View> T find(View view, Class<T> type, String text)
    {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString())))
            return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            T found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null)
                return found;
        }
        return null;
    }

    protected static void click(Activity activity, int id)
    {
        activity.findViewById(id).performClick();
        idle();
    }
}
