package loaders;

import android.os.Handler;
import android.os.Looper;

import app.ads.api.NativeAd;
import app.sylefen.AdManager;

/**
 * The timed scene: showScene runs the ads of a slot on the main looper while enabled.
 */
public class SplashLoader implements NativeAd {
    public boolean enabled = true;

    @Override
    public void load() {
        enabled = true;
    }

    @Override
    public void hide() {
        enabled = false;
    }

    @Override
    public void showScene(Integer slot) {
        if (!enabled || slot == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> AdManager.getInstance().isSlotReady(slot));
    }

    @Override
    public void destroy() {
        enabled = false;
    }
}
