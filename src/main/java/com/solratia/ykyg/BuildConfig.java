package com.solratia.ykyg;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
