/*
 * Declares scheduling either a prepared Message or a bare what code after a delay.
 */
package app.ads.api;

import android.os.Message;

public interface DelayedMessenger {
    void scheduleMessage(Message msg, long delay);
    void schedule(int what, long ms);
}
