/*
 * Holds one static entry point taking an application context and a service response.
 */
package com.wellavel.businessLogic;

import android.content.Context;

import com.wellavel.api.ServiceResponse;

public class ClientMessageBL {

    public static void ProcessClientMessage(Context applicationContext, ServiceResponse response){
    }
}
