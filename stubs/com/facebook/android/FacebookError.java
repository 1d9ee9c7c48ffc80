package com.facebook.android;

/**
 * Stand-in for the old Facebook SDK's error type (a sign-in service that can't be had here).
 */
public class FacebookError extends RuntimeException
{
    public FacebookError(String message)
    {
        super(message);
    }
}
