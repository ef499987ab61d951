/*
 * Runs ad actions on the main thread after a delay, keyed by integer message codes. One shared
 * instance owns a Handler bound to the main Looper with handleMessage as its callback;
 * scheduleMessage and schedule queue messages, and handleMessage later switches on message.what to
 * show, load, init or adjust ads obtained from AdManager. Codes with no case are consumed and
 * ignored. Because the Looper is the main one, the ads and the Toast are touched on the UI thread
 * whichever thread schedules.
 */
package app.message;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.ht.adsdk.ya.Ads;

import app.ads.api.DelayedMessenger;

import app.sylefen.AdManager;

public class TaskScheduler implements DelayedMessenger {

    /**
     * Created when the class initializes; the constructor is public, so any other instance gets
     * its own separate Handler.
     */
    public static final TaskScheduler INSTANCE = new TaskScheduler();

    public static TaskScheduler getInstance() {
        return INSTANCE;
    }

    public Handler handler;

    public TaskScheduler() {
        // Using getMainLooper lets construction happen on any thread; the callback returns true,
        // so the Handler's own handleMessage is never reached.
        handler = new Handler(Looper.getMainLooper(), this::handleMessage);
    }

    @Override
    public void scheduleMessage(Message message, long delay) {
        // The delay is in milliseconds; Android rejects a Message that is already queued, so each
        // call needs a fresh or recycled message.
        handler.sendMessageDelayed(message, delay);
    }

    @Override
    public void schedule(int msgCode, long delay) {
        // Only what is set here, so codes 27 and 28 sent this way read an empty Bundle: adType
        // becomes 0 and scene becomes null.
        handler.sendEmptyMessageDelayed(msgCode, delay);
    }

    /**
     * Returns true for every code, including unmatched ones, so each message counts as handled.
     */
    public final boolean handleMessage(Message message) {
        switch (message.what) {
            case 6:
                AdManager.getInstance().getBannerAd().show();
                break;
            case 17:
                AdManager.getInstance().getNativeAd2().show();
                break;
            case 19:
                AdManager.getInstance().getSplashAd().setSkippable(false);
                break;
            case 27:
                // A missing adType key yields 0, which is passed on unchanged.
                Ads.showComplexAd(message.getData().getInt("adType"));
                break;
            case 28:
                String scene = message.getData().getString("scene");
                // A missing scene key shows the text null inside the brackets.
                Toast.makeText(AdManager.getInstance().getApplication(), "触发场景: [" + scene + "]", Toast.LENGTH_SHORT).show();
                break;
            case 29:
                AdManager.getInstance().getNativeAd().load();
                break;
            case 30:
                AdManager.getInstance().getBannerAd().show();
                break;
            case 31:
                AdManager.getInstance().getInterstitialAd().setMuted(false);
                break;
            case 32:
                AdManager.getInstance().getSplashAd().load();
                break;
            case 33:
                AdManager.getInstance().getSplashAd().load();
                break;
            case 36:
                AdManager.getInstance().getBannerAd().load();
                break;
            case 37:
                AdManager.getInstance().getSplashAd().load();
                break;
            case 38:
                AdManager.getInstance().getDrawAd().show();
                break;
            case 39:
                AdManager.getInstance().getDrawAd().load();
                AdManager.getInstance().getDrawAd().load();
                break;
            case 40:
                AdManager.getInstance().getDrawAd().load();
                break;
            case 41:
                AdManager.getInstance().getNativeAd().load();
                break;
            case 42:
                AdManager.getInstance().getBannerAd().init();
                break;
            case 43:
                AdManager.getInstance().getInterstitialAd().show();
                break;
            case 44:
                AdManager.getInstance().getBannerAd().init();
                break;
            case 46:
                AdManager.getInstance().getNativeAd2().show();
                break;
            case 47:
                AdManager.getInstance().getBannerAd().load();
                break;
            default:
                break;
        }
        return true;
    }
}
