package com.elbebex.michaeladams.pulsarchessengine;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.elbebex.samplecoder.pulsarchessengine";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 40;
    public static final String VERSION_NAME = "5.25";
}
