/*
 * Compile-time constants for a release build with debugging off, under the library package name.
 */
package splash;

public final class SdkBuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE = "com.ht.adsdk";
    public static final String BUILD_TYPE = "release";
}
