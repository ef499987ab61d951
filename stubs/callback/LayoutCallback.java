package callback;

import android.view.View;

/**
 * Stand-in for the floating-window library's layout callback (the library is not served).
 */
public interface LayoutCallback {
    void onLayoutInflated(View view);
}
