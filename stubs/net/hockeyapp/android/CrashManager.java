package net.hockeyapp.android;

import android.content.Context;

/**
 * Stand-in for HockeyApp's crash reporter, a crash-report service that can't be had here.
 * It does nothing: no crash is reported anywhere.
 */
public class CrashManager
{
    public static void register(Context context, String appIdentifier)
    {
    }
}
