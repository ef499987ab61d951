package app.ads.api;

import android.os.Message;

public interface DelayedMessenger {
    void sendDelayed(Message msg, long delay);
    void sendEmptyDelayed(int what, long ms);
}
