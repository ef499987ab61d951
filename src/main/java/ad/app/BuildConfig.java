package ad.app;

public final class BuildConfig {
    public static final String LIBRARY_PACKAGE = "com.ht.adsdk.core";
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
}
