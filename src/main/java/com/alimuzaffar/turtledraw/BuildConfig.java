package com.alimuzaffar.turtledraw;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
