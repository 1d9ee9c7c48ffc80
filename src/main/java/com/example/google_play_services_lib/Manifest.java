package com.example.google_play_services_lib;

/**
 * Permission name for cloud-to-device messages, kept identical to the one in
 * com.wellavel.Manifest.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.wellavel.permission.C2D_MESSAGE";
    }
}
