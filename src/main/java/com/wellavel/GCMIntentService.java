/*
 * Handles cloud-to-device push callbacks for the sender id supplied by ReliveApplication.
 * Registration refreshes the client's last-active state through ClientBL, while errors and
 * unregistration are only logged. Each message carries a "text" and a "for" extra. It is shown
 * only when "for" equals the signed-in UserID: as a DialogActivity popup while the app is in the
 * foreground, and otherwise as a system notification that opens SplashActivity.
 */
package com.wellavel;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.wellavel.activities.DialogActivity;
import com.wellavel.activities.SplashActivity;
import com.wellavel.businessLogic.ClientBL;

public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
		
		super(ReliveApplication.getGCMSenderID());
		
	}

	@Override
	protected void onError(Context context, String errorID) {

		Log.d(getClass().getName(), "onError: " + errorID);
		
	}
	
	@Override
	protected void onRegistered(Context context, String regId) {

		Log.d(getClass().getName(), "onRegistered: " + regId);
		
		try
		{
			ClientBL.updateLastActive(context, true);

		}
		catch (Exception ex)
		{
			Log.e(getClass().getName(), "onRegistered error", ex);
		}
		
	}

	@Override
	protected void onUnregistered(Context context, String registrationID) {

		Log.d(getClass().getName(), "onUnregistered: " + registrationID);
		
	}

	@Override
	protected void onMessage(Context context, Intent intent) {

		String message = "";
		
		Log.d(getClass().getName(), "onMessage");

		try
		{
			NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE); // Notification Manager
			int icon = R.drawable.icon; 								  // icon from resources
		    Notification notification;
		    Intent notificationIntent;
		    PendingIntent contentIntent;
		    CharSequence contentTitle;
		    // A fixed id, so each new notification replaces the previous one instead of stacking.
		    int HELLO_ID = 1;

		    message = intent.getStringExtra("text");

		    String messageOwnerID = intent.getStringExtra("for");

		    // A missing "for" extra makes equals throw; the catch below logs it and the message is
		    // dropped. With no signed-in user, the check stops before reaching that call.
		    if ((ReliveApplication.UserID != null) && (messageOwnerID.equals(ReliveApplication.UserID)))
		    {
			    // make sure the message is for the current user
			    
			    if (ClientBL.isAppInForeground(context)) 	// Only use the PopUp Activity when the app is running
			    {
			    	Intent i = new Intent(context, DialogActivity.class);
			    	i.putExtra("MESSAGE", message);
			    	// Required to start an activity from a service context, which has no task of
			    	// its own.
			    	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    	startActivity(i);
				}
			    else
			    {
					contentTitle = "Relive";  
				    notificationIntent = new Intent(this, SplashActivity.class);
				    contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
				    // Creating a channel that already exists keeps the existing one, so repeating
				    // this for every message is harmless; channels need API level 26 or later.
				    notificationManager.createNotificationChannel(new NotificationChannel("relive", contentTitle, NotificationManager.IMPORTANCE_DEFAULT));
				    notification = new Notification.Builder(context, "relive").setSmallIcon(icon).setTicker(message).setWhen(System.currentTimeMillis())
				    		.setContentTitle(contentTitle).setContentText(message).setContentIntent(contentIntent).build();
				    notificationManager.notify(HELLO_ID, notification);  				// Launch the notification:
			    }
		    }
		}
		catch (Exception ex)
		{
			Log.e(getClass().getName(), "onMessage error", ex);
		}
		
	}
	

}
