package oaid;

import android.content.Context;

import app.identity.provider.ContentIdReader;

public class OaidHelper {
    private static String oaid = "";

    /**
     * The cached OAID; while it is empty, read it from the vendor's id provider ("" when none).
     */
    public static String getOaid(Context ctx) {
        if (oaid.isEmpty() && ctx != null) {
            String id = new ContentIdReader(ctx).fetchId();
            oaid = id == null ? "" : id;
        }
        return oaid;
    }
}
