/*
 * Appends a path to a fixed HTTPS base to form a request URL.
 */
package app.mediation.network;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

public class MediationUrl {
    public static ChangeQuickRedirect changeQuickRedirect;

    public static String buildUrl(String pathUrl) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{pathUrl}, null, changeQuickRedirect, true, 119, new Class[]{String.class}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        String mediationUrl = "https://api.adservice.example/";
        // The base ends in a slash, so a path starting with one yields a double slash; a null path
        // appends the text null.
        return mediationUrl + pathUrl;
    }
}
