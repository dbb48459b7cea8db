package com.obvevel;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
