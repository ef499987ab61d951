/*
 * Sends the attribution SDK's POST requests, each carrying one shared body of app and device
 * fields. request and report build that body on the calling thread. They then post it from the
 * ThreadPools pool to the url, rewritten by baseUrlOverride when that is set. request parses the
 * reply as RegisterResponse and hands it, or an error, to its callback through a main-looper
 * Handler; report only logs the result.
 */
package turbo.sdk.internal.net;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import app.network.NetworkUtils;
import app.task.ThreadPools;
import callback.RequestCallback;
import model.RegisterResponse;
import model.ReportEvent;
import turbo.sdk.internal.core.TurboSdk;
import util.ReportListener;
import util.TurboLog;

/**
 * The attribution SDK's JSON POSTs, run on the network pool; results come back on the main thread.
 */
public class TurboHttp {
    /** When set, replaces scheme, host and port of every url (path and query are kept). */
    public static volatile String baseUrlOverride;

    private static final TurboHttp INSTANCE = new TurboHttp();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static TurboHttp getInstance() {
        return INSTANCE;
    }

    public void request(final String url, final RequestCallback cb) {
        // commonParams runs here on the caller's thread, including TurboSdk.getOrFetchGlobalId,
        // before the work moves to the pool.
        final String json = new Gson().toJson(commonParams());
        ThreadPools.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final RegisterResponse bean = NetworkUtils.postJson(effectiveUrl(url), json, RegisterResponse.class);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null result from postJson becomes error code -1; a non-null bean is
                        // passed on without checking status or success.
                        if (bean == null) {
                            cb.onError(-1, "request failed");
                        } else {
                            cb.onSuccess(bean);
                        }
                    }
                });
            }
        });
    }

    public void report(final String url, ReportEvent event) {
        Map<String, String> params = commonParams();
        // eventName goes after the common keys, because LinkedHashMap keeps insertion order in the
        // JSON.
        params.put("eventName", event.eventName);
        final String json = new Gson().toJson(params);
        ThreadPools.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Object result = NetworkUtils.postJson(effectiveUrl(url), json, Object.class);
                TurboLog.debug("TurboSDK", "report result:" + result);
            }
        });
    }

    private static Map<String, String> commonParams() {
        TurboSdk sdk = TurboSdk.getInstance();
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("appId", sdk.getAppId());
        params.put("appVersion", sdk.getAppVersion());
        params.put("channel", sdk.getChannel());
        params.put("packageName", sdk.getPackageName());
        params.put("oaid", TurboSdk.getOaid());
        params.put("deviceId", ReportListener.getDeviceId(sdk.getContext()));
        params.put("globalId", TurboSdk.getOrFetchGlobalId());
        return params;
    }

    private static String effectiveUrl(String url) {
        String base = baseUrlOverride;
        // The volatile field is read once into a local, so one call uses one consistent value.
        if (base == null) {
            return url;
        }
        try {
            // getFile is the path plus the query: a url with path /v1/r and query a=1 becomes base
            // + "/v1/r?a=1". The base is prepended as is, so a trailing slash on it gives a double
            // slash.
            return base + new URL(url).getFile();
        } catch (MalformedURLException e) {
            // The exception is thrown inside the pool task, so request's callback is then never
            // called.
            throw new IllegalArgumentException(url, e);
        }
    }
}
