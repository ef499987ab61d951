package androidx.multidex;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the multidex support library's Application base (not served).
 */
public class MultiDexApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
