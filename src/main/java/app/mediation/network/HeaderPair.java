/*
 * Holds one HTTP header name and value as an Android Pair that rejects null in either slot.
 */
package app.mediation.network;

import android.util.Pair;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;

public class HeaderPair extends Pair<String, String> {
    public static ChangeQuickRedirect changeQuickRedirect;

    public HeaderPair(String key, String value) {
        super(key, value);
        // The checks follow super, which Java requires first; when both are null, the key's
        // message is thrown.
        if (key == null) {
            throw new IllegalArgumentException("key may not be null");
        } else if (value == null) {
            throw new IllegalArgumentException("value may not be null");
        }
    }

    public String getKey() {
        return first;
    }

    public String getValue() {
        return second;
    }
}
