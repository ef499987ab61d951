package loaders;

import android.app.Activity;

import com.ht.adsdk.core.config.HTMonitor;
import com.xiaomi.ad.mediation.MMAd;

import ad.freshness.FreshnessChecker;

/**
 * Bookkeeping shared by the loaders of one ad unit: load() preloads; setMuted(b) preloads and
 * shows when loaded if b; one show at a time. Full-screen shows count in HTMonitor.activeAdCount.
 */
abstract class MMAdLoader implements MMAd.Listener {
    public final Activity activity;
    public final String unitId;
    public final MMAd ad;
    public boolean loading;
    public boolean showWhenLoaded;
    public boolean showing;

    MMAdLoader(Activity activity, String unitId) {
        this.activity = activity;
        this.unitId = unitId;
        this.ad = new MMAd(activity, unitId);
    }

    public abstract void show();

    public void load() {
        setMuted(false);
    }

    public boolean isReady() {
        return ad.isLoaded() && !ad.isExpired();
    }

    public void setMuted(boolean showAfterLoad) {
        showWhenLoaded |= showAfterLoad;
        if (loading || isReady()) {
            if (showWhenLoaded && !loading) {
                show();
            }
            return;
        }
        loading = true;
        ad.load(this);
    }

    public void destroy() {
        ad.destroy();
    }

    /** Start of show(): false when showing already, or when not ready (then loads and shows when loaded). */
    boolean canShow(boolean ready) {
        if (showing) {
            return false;
        }
        if (!ready) {
            setMuted(true);
            return false;
        }
        showWhenLoaded = false;
        return true;
    }

    void showFullScreen(int countdownSec, boolean closable) {
        showing = true;
        HTMonitor.activeAdCount.incrementAndGet();
        ad.showFullScreen(activity, countdownSec, closable);
    }

    /** onAdLoaded: tells the listeners, then shows if a show is waiting. */
    void loaded(Runnable tell) {
        loading = false;
        tell.run();
        if (showWhenLoaded) {
            show();
        }
    }

    void closed(boolean fullScreen) {
        showing = false;
        if (fullScreen) {
            HTMonitor.activeAdCount.decrementAndGet();
            FreshnessChecker.lastPrimaryTime = System.currentTimeMillis();
        }
    }

    /** onError: true when it ended a show, false when it ended a load. */
    boolean failed(boolean fullScreen) {
        if (showing) {
            showing = false;
            if (fullScreen) {
                HTMonitor.activeAdCount.decrementAndGet();
            }
            return true;
        }
        loading = false;
        showWhenLoaded = false;
        return false;
    }
}
