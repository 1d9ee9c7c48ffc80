/*
 * Constant name of the permission for cloud-to-device messages.
 */
package com.wellavel;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.wellavel.permission.C2D_MESSAGE";
    }
}
