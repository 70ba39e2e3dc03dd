package com.velritor.locbest;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
