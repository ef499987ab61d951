/*
 * Queries a content provider for a string identifier. It acquires a client for a URI and invokes a
 * provider call method, then frees the client. The string from the result bundle is returned only
 * when the bundle's status code is 0, and null is returned in every other case.
 */
package app.identity.provider;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;

public class ContentIdReader {
    public final Context context;

    public ContentIdReader(Context context) {
        this.context = context;
    }

    public String fetchId() {
        final Uri uri = Uri.parse((String) pblk.a(0x1000001, 0, 0, "", new byte[0]));
        try {
            final ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(uri);
            final BaseBundle bundle = client.call((String) pblk.a(0x1000001, 0, 0, "", new byte[0]), null, null);
            // close() exists only from API 24 (N), so older releases free the client with
            // release().
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                client.close();
            } else {
                client.release();
            }
            // A missing status key defaults to -1, so only an explicit 0 counts as success; any
            // exception thrown along the way also yields null.
            final int code = bundle.getInt((String) pblk.a(0x1000001, 0, 0, "", new byte[0]), -1);
            if (code == 0) {
                return bundle.getString((String) pblk.a(0x1000001, 0, 0, "", new byte[0]));
            }
            bundle.getString((String) pblk.a(0x1000001, 0, 0, "", new byte[0]));
        } catch (final Exception ex) {
            return null;
        }
        return null;
    }
}
