/*
 * Reports whether 3G is available, caching only a positive answer in preferences. Once stored as
 * true, it is returned without checking again; false results are not stored, so they are rechecked
 * on every call.
 */
package com.wellavel.businessLogic;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellavel.util.ConnectionUtility;

public class ConnectionBL {

    private static final String SETTING_HAS3G = "has3g";

    public static boolean has3G(Context applicationContext) {
        SharedPreferences sp = applicationContext.getSharedPreferences("relivePreferences1", Context.MODE_PRIVATE);
        boolean hasNetwork = sp.getBoolean(SETTING_HAS3G, false);
        if (hasNetwork)
            return true;

        // Reached only while the cached flag is false; a true result is persisted just below.
        boolean has3G = ConnectionUtility.has3G(applicationContext);

        if (has3G)
            sp.edit().putBoolean(SETTING_HAS3G, true).commit();

        return has3G;
    }
}
