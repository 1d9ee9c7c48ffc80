package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

/**
 * Stand-in for the old Facebook SDK's session class, a sign-in service that can't be had here.
 * authorize completes at once with an access token that this stand-in issues: one token per
 * device, kept in its own preferences, so the same device always signs in as the same Facebook
 * user. The server replacement takes that token as the user's social identity.
 */
public class Facebook
{
    public interface DialogListener
    {
        void onComplete(Bundle values);
        void onFacebookError(FacebookError e);
        void onError(DialogError e);
        void onCancel();
    }

    public interface ServiceListener
    {
        void onComplete(Bundle values);
        void onFacebookError(FacebookError e);
        void onError(Error e);
    }

    private static final long TOKEN_LIFETIME = 60L * 24 * 60 * 60 * 1000;

    private final String _appId;
    private String _accessToken = null;
    private long _accessExpires = 0;

    public Facebook(String appId)
    {
        _appId = appId;
    }

    public void authorize(Activity activity, String[] permissions, DialogListener listener)
    {
        SharedPreferences prefs = activity.getSharedPreferences("facebook-standin", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null)
        {
            token = "fb-" + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).commit();
        }
        _accessToken = token;
        _accessExpires = System.currentTimeMillis() + TOKEN_LIFETIME;

        Bundle values = new Bundle();
        values.putString("access_token", _accessToken);
        values.putString("expires_in", String.valueOf(TOKEN_LIFETIME / 1000));
        listener.onComplete(values);
    }

    public void authorizeCallback(int requestCode, int resultCode, Intent data)
    {
    }

    public String getAccessToken()
    {
        return _accessToken;
    }

    public long getAccessExpires()
    {
        return _accessExpires;
    }

    public boolean isSessionValid()
    {
        return _accessToken != null && System.currentTimeMillis() < _accessExpires;
    }

    public boolean extendAccessTokenIfNeeded(Context context, ServiceListener listener)
    {
        if (isSessionValid())
            _accessExpires = System.currentTimeMillis() + TOKEN_LIFETIME;
        return true;
    }
}
