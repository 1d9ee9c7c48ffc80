package com.wellavel;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
