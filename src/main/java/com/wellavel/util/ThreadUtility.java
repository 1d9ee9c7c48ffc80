/*
 * Sleeps the calling thread, silently ignoring interruption and any other exception.
 */
package com.wellavel.util;

public class ThreadUtility {

    public static void sleep(int milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (Exception e) {
            ;
        }
    }

}
