/*
 * Runs one HTTP request per instance on ThreadPools.BACKGROUND_EXECUTOR and hands the outcome to a
 * Callback on ThreadPools.WORKING_SCHEDULER. A subclass supplies createRequest, parseBody and
 * getName. The doRequest variants all lead to executeAsync, which stores a Future in task, builds
 * and sends the request, then routes the response through parseHttpResponse, parseResponse and
 * readBody before calling deliverResult or deliverError. The task field is the state shared across
 * threads: while it is set a new start is ignored, and cancel or a delivered callback clears it so
 * the instance can run again. Most methods first ask PatchProxy and return its result instead when
 * isSupported is true.
 */
package app.mediation.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import ad.messages.DiagnosisLogger;
import ad.messages.DiagnosisMessage;
import app.util.NetworkConstants;
import app.util.ThreadPools;
import app.util.UrlSigner;
import com.xiaomi.ad.common.diagnosis.DiagnosisStep;
import com.xiaomi.ad.common.network.HttpRequest;
import com.xiaomi.ad.common.util.MLog;
import com.xiaomi.ad.mediation.sdk.rl;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;
import io.StreamUtils;

import java.util.HashMap;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public abstract class HttpTask<T> {
    public static ChangeQuickRedirect changeQuickRedirect;
    private static final String tag = HttpTask.class.getSimpleName();
    /**
     * Ten NetworkConstants.TIMEOUT_UNIT, used by doRequestWithDefaultTimeout and doRequestDefault.
     */
    private static final int defaultTimeout = NetworkConstants.TIMEOUT_UNIT * 10;

    /**
     * Non-null from executeAsync until cancel or a callback delivery; the delivery runnables drop
     * their outcome once it is null or cancelled.
     */
    private Future task;
    /**
     * Set by executeAsync on each start, together with appToken; both are null when started
     * through doRequestWithTimeout or doRequestDefault, in which case signRequest adds nothing.
     */
    private String appKey;
    private String appToken;
    /**
     * Holds the application context taken in executeAsync rather than the context passed by the
     * caller.
     */
    public Context context;
    public final String url;
    public Callback<T> callback;

    public HttpTask(String url) {
        this.url = url;
    }

    /**
     * At most one method is called per started request, on WORKING_SCHEDULER, and none after
     * cancel; onFailure receives the int value of an Error constant.
     */
    public interface Callback<T> {
        void onFailure(int code);
        void onSuccess(T result);
    }

    public void setCallback(Callback<T> callback) {
        this.callback = callback;
    }

    /**
     * Called on the background thread for each run; any exception thrown here is caught and
     * reported as Error.EXCEPTION.
     */
    public abstract HttpRequest createRequest() throws Exception;
    /**
     * Only called with a non-empty body; returning null makes parseResponse report
     * INVALID_RESPONSE.
     */
    public abstract T parseBody(String body);
    /**
     * Used in the log tag and as the key under which DiagnosisLogger stores and clears config
     * messages.
     */
    public abstract String getName();

    public String getLogTag() {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 112, new Class[0], String.class);
        if (patchProxyResult.isSupported) {
            return (String) patchProxyResult.result;
        }
        // For example, getName() returning "config" gives "config@HttpTask".
        return getName() + "@" + tag;
    }

    public boolean isRunning() {
        return task != null;
    }

    public void cancel() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 100, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (task != null) {
            // cancel(false) does not interrupt a run already in progress; the request may still
            // complete, but the delivery runnables then find task null and drop the result.
            task.cancel(false);
            task = null;
        }
    }

    public final void doRequest(Context context, String appKey, String appToken, int timeout) {
        if (PatchProxy.proxy(new Object[]{context, appKey, appToken, Integer.valueOf(timeout)}, this, changeQuickRedirect, false, 101, new Class[]{Context.class, String.class, String.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // A new OooO00o_2 is created for each request; executeAsync sends through its OooO0OO.
        executeAsync(new com.xiaomi.ad.common.network.OooO00o_2(), context, appKey, appToken, timeout);
    }

    public final void doRequestWithDefaultTimeout(Context context, String appKey, String appToken) {
        if (PatchProxy.proxy(new Object[]{context, appKey, appToken}, this, changeQuickRedirect, false, 102, new Class[]{Context.class, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        doRequest(context, appKey, appToken, defaultTimeout);
    }

    public final void doRequestWithTimeout(Context context, int timeout) {
        if (PatchProxy.proxy(new Object[]{context, Integer.valueOf(timeout)}, this, changeQuickRedirect, false, 103, new Class[]{Context.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        doRequest(context, null, null, timeout);
    }

    public final void doRequestDefault(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 104, new Class[]{Context.class}, Void.TYPE).isSupported) {
            return;
        }
        doRequest(context, null, null, defaultTimeout);
    }

    private void executeAsync(final com.xiaomi.ad.common.network.OooO00o_2 httpRequester, Context context, String appKey, String appToken, final int timeout) {
        if (PatchProxy.proxy(new Object[]{httpRequester, context, appKey, appToken, Integer.valueOf(timeout)}, this, changeQuickRedirect, false, 105, new Class[]{com.xiaomi.ad.common.network.OooO00o_2.class, Context.class, String.class, String.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // Only one request per instance at a time: a call while task is set returns without
        // storing the new context, credentials or timeout.
        if (task != null) {
            return;
        }
        this.context = context.getApplicationContext();
        this.appKey = appKey;
        this.appToken = appToken;
        // FutureTask wraps the Runnable with a null result so the run can be cancelled through the
        // stored Future.
        task = new FutureTask<Void>(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 116, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                try {
                    long startMillis = System.currentTimeMillis();
                    HttpRequest request = createRequest();
                    // Passes the pair isbase64/false to OooO0o, the same call addParam uses for
                    // its key and value, before the request is logged and sent.
                    request.OooO0o("isbase64", "false");
                    MLog.i(HttpTask.this.getLogTag(), "httpRequest:" + request.toString());
                    // Sends with the timeout given to doRequest; a null response is reported as
                    // Error.EXCEPTION.
                    HttpResponse response = httpRequester.OooO0OO(request, timeout);
                    if (response == null) {
                        MLog.e(HttpTask.this.getLogTag(), "Get response failed: ");
                        deliverError(com.xiaomi.ad.common.network.Error.EXCEPTION.value());
                        // Failure paths report a duration of 0 with the value of OooO0oO, so only
                        // successful HTTP responses carry a measured time.
                        reportRequestTime(HttpTask.this, 0L, request.OooO0oO());
                        return;
                    }
                    if (!response.isSuccessful()) {
                        reportRequestTime(HttpTask.this, 0L, request.OooO0oO());
                        MLog.e(HttpTask.this.getLogTag(), "HttpResponse: Error code: " + response.getStatusCode());
                        deliverError(com.xiaomi.ad.common.network.Error.INVALID_RESPONSE.value());
                        return;
                    }
                    // Measured from before createRequest until the response arrives, so building
                    // and sending count but parsing does not.
                    long elapsed = System.currentTimeMillis() - startMillis;
                    MLog.i(HttpTask.this.getLogTag(), "HttpResponse: " + response.getStatusCode() + " " + elapsed + "ms");
                    Result<T> result = parseHttpResponse(HttpTask.this, response);
                    if (result.isSuccess()) {
                        // A successful parse clears diagnosis messages stored under getName(),
                        // such as those written by the catch block below or by readBody.
                        DiagnosisLogger.clearConfigMessagesByServer(getName());
                        deliverResult(result.getValue());
                    } else {
                        deliverError(result.getError().value());
                    }
                    // Runs for both parse outcomes with the measured time; if it throws, the catch
                    // below schedules an error as well, which is dropped when the earlier result
                    // delivery has already cleared task.
                    reportRequestTime(HttpTask.this, elapsed, request.OooO0oO());
                } catch (Exception e) {
                    // Any exception from creating, sending or parsing ends here: it is stored as a
                    // diagnosis message keyed by getName() and reported as Error.EXCEPTION, with
                    // no request time logged.
                    DiagnosisLogger.writeConfigMessageByServer(getName(), DiagnosisMessage.forError(DiagnosisStep.KEY_EXCEPTION_WHEN_CONNECT, e));
                    e.printStackTrace();
                    deliverError(com.xiaomi.ad.common.network.Error.EXCEPTION.value());
                }
            }
        }, null);
        // task is assigned before execute, so the delivery checks inside the run already see it
        // set.
        ThreadPools.BACKGROUND_EXECUTOR.execute((FutureTask<?>) task);
    }

    /**
     * Adds appKey and a sign value from UrlSigner.sign over OooO0O0, OooO0o0, OooOO0 and appToken;
     * a null request or an empty appKey or appToken only logs a warning and adds nothing.
     */
    private void signRequest(HttpRequest httpRequest) {
        if (PatchProxy.proxy(new Object[]{httpRequest}, this, changeQuickRedirect, false, 109, new Class[]{HttpRequest.class}, Void.TYPE).isSupported) {
            return;
        }
        if (httpRequest == null) {
            MLog.w(getLogTag(), "HttpRequest is null, skip sign");
        } else {
            if (TextUtils.isEmpty(this.appKey) || TextUtils.isEmpty(this.appToken)) {
                MLog.w(getLogTag(), "No appKey or appToken, maybe need one");
                return;
            }
            httpRequest.OooO0o("appKey", this.appKey);
            httpRequest.OooO0o("sign", UrlSigner.sign(httpRequest.OooO0O0(), httpRequest.OooO0o0(), httpRequest.OooOO0(), this.appToken));
        }
    }

    /**
     * An empty or unreadable body gives NULL_RESPONSE, a body that parseBody turns into null gives
     * INVALID_RESPONSE, and anything else is a success carrying the parsed value.
     */
    private Result<T> parseResponse(HttpResponse httpResponse) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{httpResponse}, this, changeQuickRedirect, false, 110, new Class[]{HttpResponse.class}, Result.class);
        if (patchProxyResult.isSupported) {
            return (Result) patchProxyResult.result;
        }
        String body = readBody(httpResponse);
        if (TextUtils.isEmpty(body)) {
            MLog.w(getLogTag(), "response null");
            return Result.failure(com.xiaomi.ad.common.network.Error.NULL_RESPONSE);
        }
        T parsed = parseBody(body);
        if (parsed != null) {
            return Result.success(parsed);
        }
        MLog.w(getLogTag(), "response invalid");
        return Result.failure(com.xiaomi.ad.common.network.Error.INVALID_RESPONSE);
    }

    /**
     * Reads the whole body through StreamUtils.readStream, which also closes the stream; when that
     * returns null the failure is stored with DiagnosisLogger and null is returned. new String
     * uses the platform default charset.
     */
    private String readBody(HttpResponse httpResponse) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{httpResponse}, this, changeQuickRedirect, false, 111, new Class[]{HttpResponse.class}, String.class);
        if (patchProxyResult.isSupported) {
            return (String) patchProxyResult.result;
        }
        if (httpResponse == null) {
            return null;
        }
        byte[] bytes = StreamUtils.readStream(httpResponse.getBody());
        if (bytes != null) {
            String body = new String(bytes);
            MLog.i(getLogTag(), String.format("HttpResponse: %s", body));
            return body;
        }
        DiagnosisLogger.writeConfigMessageByServer(getName(), DiagnosisMessage.forStep(DiagnosisStep.KEY_FAIL_WHEN_SERVER_RESPONSE_IS_NULL));
        return null;
    }

    /**
     * A null request, key or value is skipped without error, so callers can pass optional values
     * unchecked.
     */
    public void addParam(HttpRequest httpRequest, String key, String value) {
        if (PatchProxy.proxy(new Object[]{httpRequest, key, value}, this, changeQuickRedirect, false, 113, new Class[]{HttpRequest.class, String.class, String.class}, Void.TYPE).isSupported || httpRequest == null || key == null || value == null) {
            return;
        }
        httpRequest.OooO0o(key, value);
    }

    /**
     * Hands off to WORKING_SCHEDULER instead of calling back on the background thread. The
     * runnable drops the result when task is null or cancelled; otherwise it clears task before
     * onSuccess, so the callback can start a new request on this instance.
     */
    public void deliverResult(final T result) {
        if (PatchProxy.proxy(new Object[]{result}, this, changeQuickRedirect, false, 107, new Class[]{Object.class}, Void.TYPE).isSupported) {
            return;
        }
        ThreadPools.WORKING_SCHEDULER.execute(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 117, new Class[0], Void.TYPE).isSupported || getTask(HttpTask.this) == null || getTask(HttpTask.this).isCancelled()) {
                    return;
                }
                if (HttpTask.this.callback != null) {
                    setTask(HttpTask.this, null);
                    HttpTask.this.callback.onSuccess(result);
                }
            }
        });
    }

    /**
     * Same hand-off and checks as deliverResult, ending in onFailure with the given code.
     */
    public void deliverError(final int code) {
        if (PatchProxy.proxy(new Object[]{Integer.valueOf(code)}, this, changeQuickRedirect, false, 108, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        ThreadPools.WORKING_SCHEDULER.execute(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 118, new Class[0], Void.TYPE).isSupported || getTask(HttpTask.this) == null || getTask(HttpTask.this).isCancelled()) {
                    return;
                }
                if (HttpTask.this.callback != null) {
                    setTask(HttpTask.this, null);
                    HttpTask.this.callback.onFailure(code);
                }
            }
        });
    }

    /**
     * Static entry so the anonymous Runnable can reach the private logRequestTime of the given
     * task.
     */
    public static void reportRequestTime(HttpTask httpTask, long duration, String url) {
        if (PatchProxy.proxy(new Object[]{httpTask, Long.valueOf(duration), url}, null, changeQuickRedirect, true, 115, new Class[]{HttpTask.class, Long.TYPE, String.class}, Void.TYPE).isSupported) {
            return;
        }
        httpTask.logRequestTime(duration, url);
    }

    /**
     * Logs duration and URL, then passes a map with both as strings under
     * request_consuming_duration and request_consuming_url to rl.a with the name
     * request_consuming.
     */
    private void logRequestTime(long duration, String url) {
        if (PatchProxy.proxy(new Object[]{Long.valueOf(duration), url}, this, changeQuickRedirect, false, 106, new Class[]{Long.TYPE, String.class}, Void.TYPE).isSupported) {
            return;
        }
        Log.d(tag, "\u8bf7\u6c42\u94fe\u63a5  url = " + url + " difftime = " + duration);
        HashMap<String, Object> map = new HashMap<>();
        map.put("request_consuming_duration", String.valueOf(duration));
        map.put("request_consuming_url", url);
        rl.a("request_consuming", map);
    }

    /**
     * Static entry for the inner Runnable; when PatchProxy reports isSupported, its Result
     * replaces the one from parseResponse.
     */
    public static Result parseHttpResponse(HttpTask httpTask, HttpResponse httpResponse) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{httpTask, httpResponse}, null, changeQuickRedirect, true, 114, new Class[]{HttpTask.class, HttpResponse.class}, Result.class);
        return patchProxyResult.isSupported ? (Result) patchProxyResult.result : httpTask.parseResponse(httpResponse);
    }

    /**
     * Called with null by the delivery runnables, which makes isRunning false and lets
     * executeAsync start again.
     */
    public static Future setTask(HttpTask httpTask, Future future) {
        httpTask.task = future;
        return future;
    }

    public static Future getTask(HttpTask httpTask) {
        return httpTask.task;
    }
}
