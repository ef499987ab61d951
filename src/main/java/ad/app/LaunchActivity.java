/*
 * Launch screen activity. On Android 9 and later it lets its window draw into the display cutout
 * area. It passes itself to SdkInitializer in onCreate and again each time its window gains focus,
 * and it ignores the back key. goToMain starts the activity whose class name is held in
 * AdConfig.MAIN_ACTIVITY_CLASS.
 */
package ad.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import app.common.AdLog;
import app.common.SdkInitializer;

import com.ht.adsdk.core.config.AdConfig;

public class LaunchActivity extends Activity {

    public static final String TAG = "HT_AD_" + LaunchActivity.class.getSimpleName();


    public void goToMain() {
        try {
            Log.d(TAG, "goToMain: " + AdConfig.MAIN_ACTIVITY_CLASS);
            // The target class is looked up by name at run time through this activity's class
            // loader, so an unknown name ends in the catch below: it is only logged and no
            // activity starts.
            Class<?> mainClass = getClassLoader().loadClass(AdConfig.MAIN_ACTIVITY_CLASS);
            Intent intent = new Intent(this, mainClass);
            startActivity(intent);
            // Zero for both animation resources turns off the transition animation between the two
            // screens.
            overridePendingTransition(0, 0);
        } catch (ClassNotFoundException e) {
            AdLog.errorWithTagAndThrowable(TAG, "类找不到: " + AdConfig.MAIN_ACTIVITY_CLASS, e);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android 9.0 全面屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 允许内容延伸到刘海区域
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        SdkInitializer.initialize(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning false without calling super keeps the default back-key handling from
            // starting, so the back key does not close this screen.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // This runs on every focus gain as well as in onCreate, so initialize can be called
            // many times during one activity's life.
            SdkInitializer.initialize(this);
        }
    }
}
