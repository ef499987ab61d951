package base;

import android.app.Activity;
import android.content.Intent;

import com.ht.adsdk.core.config.AdConfig;

/**
 * Base of the SDK's screens: hands over to the game's own screen once the splash is done.
 */
public class BaseActivity extends Activity {

    /** Starts the game screen named by the config (a name without a package is in the app's package). */
    public void onSplashEnd() {
        String name = AdConfig.mainActivityName;
        if (name.indexOf('.') < 0) {
            name = getPackageName() + "." + name;
        }
        Intent intent = new Intent();
        intent.setClassName(this, name);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }
}
