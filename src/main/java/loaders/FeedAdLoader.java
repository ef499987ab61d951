/*
 * Logs the OAID held in AdConfig each time load() runs and logs destroy(); it neither loads nor
 * shows an ad itself.
 */
package loaders;

import com.ht.adsdk.core.config.AdConfig;

import app.ads.api.AdLoader;
import app.common.AdLog;

/**
 * Called back once the OAID has been fetched.
 */
public class FeedAdLoader implements AdLoader {
    public static final String TAG = "HT_AD_" + FeedAdLoader.class.getSimpleName();

    @Override
    public void load() {
        AdLog.log(TAG, "oaid fetched: " + AdConfig.oaid);
    }

    @Override
    public void destroy() {
        AdLog.log(TAG, "destroy");
    }
}
