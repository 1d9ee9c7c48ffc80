package com.wellavel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Starts the synchronizer service on boot, or the app stays idle until the user opens it.
 */
public class BootBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// start this service after boot state
		// otherwise the app is not run on device reboot
		Log.d(getClass().getName(), "BootBroadcastReceiver onReceive");
        // After a reboot only the stored user id tells who is signed in; without it the service's workers do nothing.
        ReliveApplication.UserID = context.getSharedPreferences("relivePreferences1", Context.MODE_PRIVATE).getString("user_id", null);
        Intent startServiceIntent = new Intent(context, SynchronizerService.class); 
        context.startService(startServiceIntent);

	}

}
