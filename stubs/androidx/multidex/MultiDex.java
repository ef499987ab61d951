package androidx.multidex;

import android.content.Context;

/**
 * Stand-in for the multidex support library (not served). Since API 21 the runtime loads every
 * dex file of the app itself, as does the JVM's single class path here, so there is nothing to
 * install.
 */
public final class MultiDex {

    public static void install(Context context) {
        // Nothing to install: all classes are already on the class path.
    }
}
