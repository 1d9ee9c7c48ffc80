/*
 * Answers two connectivity questions through the system ConnectivityManager: whether mobile data
 * is available and whether Wi-Fi is connected, each by fetching the NetworkInfo for one network
 * type.
 */
package com.wellavel.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionUtility {

	public static boolean has3G(Context context) {
		boolean returnVal = false;
		
		try {
			// If the lookup throws, for instance because no info exists for the mobile type, the
			// exception is swallowed and the result stays false.
			returnVal = getNetworkInfo(context, ConnectivityManager.TYPE_MOBILE).isAvailable();
		} catch(Exception e) { ; }
		
		return returnVal;
	}

	public static boolean isWifiConnected(Context context) {		
		return getNetworkInfo(context, ConnectivityManager.TYPE_WIFI).isConnected();
	}
	
    private static NetworkInfo getNetworkInfo(Context context, int type) {
        ConnectivityManager caConnectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return caConnectivity.getNetworkInfo(type);
    }

}
