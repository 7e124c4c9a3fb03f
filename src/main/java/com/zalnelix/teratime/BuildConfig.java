package com.zalnelix.teratime;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
