package com.valtarix.fenrotra;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String VERSION_NAME = "2.8.1";
    public static final String BUILD_TYPE = "release";
    public static final String API_URL = "https://api.clinic-service.example/cell/";
    public static final boolean SHOW_DETAILS_IN_ABOUT_SCREEN = false;
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 62;
    public static final String APPLICATION_ID = "com.valtarix.fenrotra";
}
