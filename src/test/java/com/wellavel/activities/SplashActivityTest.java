package com.wellavel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.wellavel.ReliveApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest
{
    @Test
    public void withoutStoredUserRoutesToWelcome() throws Exception
    {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Intent next = awaitStartedActivity(splash);
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void deepLinkSetsEventCode() throws Exception
    {
        // EventCode is static and lives as long as the test process, so it is cleared first; a
        // value left by an earlier test could otherwise satisfy the assertion.
        ReliveApplication.EventCode = null;
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("relive://event/join/ABC"));

        Robolectric.buildActivity(SplashActivity.class, link).setup();

        assertEquals("ABC", ReliveApplication.EventCode);
    }

    /**
     * Polls up to 200 times, 50 ms apart, about ten seconds in all. Each pass idles the main
     * looper so posted starts can fire, and the first started intent found is returned.
     */
    static Intent awaitStartedActivity(android.app.Activity activity) throws InterruptedException
    {
        for (int i = 0; i < 200; i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null)
                return next;
            Thread.sleep(50);
        }
        // assertNotNull on a null value always fails, so reaching this line fails the test with
        // this message; the return after it is never reached but Java requires one.
        assertNotNull("no activity was started", null);
        return null;
    }
}
