/*
 * Sums the Facebook photo counts from the social-container asset report. It uses the stored user
 * ID and Facebook token, both defaulting to empty strings when absent.
 */
package com.wellavel.businessLogic;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellavel.api.APIClient;
import com.wellavel.api.ReportResponse;

public class FacebookBL {
    public static int getPhotoCount(Context applicationContext) {
        int photoCount = 0;

        SharedPreferences preferences = applicationContext.getSharedPreferences("relivePreferences1", Context.MODE_PRIVATE);

        ReportResponse response = APIClient.assetsGetReportSocialContainer(applicationContext, preferences.getString("user_id", ""), preferences.getString("facebook_access_token", ""), "facebook");

        for (int index = 0; index < response.Values.size(); index++) {
            // Column 1 of each row is the count, parsed as a double and truncated before adding;
            // for example, rows of 3.0 and 4.0 give 7.
            photoCount += (int)Double.parseDouble(response.Values.get(index).get(1).toString());
        }

        return photoCount;
    }
}
