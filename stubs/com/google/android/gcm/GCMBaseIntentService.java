package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the old GCM client's base service; the push service itself can't be had here.
 * A registration intent stores the id and calls onRegistered; a message intent calls onMessage.
 */
public abstract class GCMBaseIntentService extends IntentService
{
    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String ACTION_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String EXTRA_REGISTRATION_ID = "registration_id";
    public static final String EXTRA_ERROR = "error";

    protected GCMBaseIntentService(String... senderIds)
    {
        super("GCMIntentService");
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    /**
     * Unlike the GCM library's service, this stub ignores the sender ids, never calls
     * onUnregistered or onDeletedMessages, and never retries a registration that failed.
     */
    @Override
    protected final void onHandleIntent(Intent intent)
    {
        Context context = getApplicationContext();
        if (ACTION_REGISTRATION.equals(intent.getAction()))
        {
            String regId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
            if (regId != null)
            {
                GCMRegistrar.setRegistrationId(context, regId);
                onRegistered(context, regId);
            }
            else
            {
                onError(context, intent.getStringExtra(EXTRA_ERROR));
            }
        }
        else if (ACTION_MESSAGE.equals(intent.getAction()))
        {
            onMessage(context, intent);
        }
    }
}
