package app.ads.listener;

public class NoOpListener {

    public void onAdEvent() {
        // no op
    }
}
