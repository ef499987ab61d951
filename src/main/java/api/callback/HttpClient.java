/*
 * Builds signed form POST requests from a parameter map plus app and device fields from AdConfig,
 * sends them asynchronously through the inherited OkHttp client, and turns each JSON reply into a
 * success or failure callback. init configures the client once: it resolves the host from
 * AdConfig, builds TLS on the platform default trust manager, and uses the JVM default hostname
 * check. getInstance returns one shared instance, so configuration is shared by all callers.
 */
package api.callback;

import com.alibaba.fastjson.JSON;
import com.ht.adsdk.core.api.HTApiResult;
import com.ht.adsdk.core.api.enums.HttpMethod;
import com.ht.adsdk.core.api.enums.ParamPosition;
import com.ht.adsdk.core.api.enums.Scheme;
import com.ht.adsdk.core.config.AdConfig;

import java.net.HttpURLConnection;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import app.common.AdLog;
import app.common.StringUtil;
import app.common.UuidUtils;

import client.OkHttpApiClient;
import util.SignUtil;

import http.HttpRequest;
import http.HttpResponse;
import http.RequestParamBuilder;

/**
 * Shared client. init must run before sendPost, because enqueue calls checkInitialized, which
 * throws SdkException until configure has finished.
 */
public class HttpClient extends OkHttpApiClient {
    public static final String TAG = "HT_AD_" + HttpClient.class.getSimpleName();
    public static HttpClient getInstance() {
        return INSTANCE;
    }

    /**
     * Created eagerly at class load. The field is public and not final, so reassigning it changes
     * what getInstance returns.
     */
    public static HttpClient INSTANCE = new HttpClient();


    /**
     * A null value leaves the map untouched, so a key the caller already set keeps its value; a
     * non-null value overwrites it.
     */
    public final void putIfNotNull(Map<String, Object> params, String key, Object value) {
        if (value != null) {
            params.put(key, value);
        }
    }

    /**
     * Reads the AdConfig fields on every call, so changes to them apply to the next request.
     */
    public final void putCommonParams(Map<String, Object> params) {
        putIfNotNull(params, "appId", AdConfig.appId);
        putIfNotNull(params, "channel", AdConfig.channel);
        putIfNotNull(params, "imei", AdConfig.imei);
        putIfNotNull(params, "mac", AdConfig.mac);
        putIfNotNull(params, "androidId", AdConfig.androidId);
        putIfNotNull(params, "oaid", AdConfig.oaid);
        putIfNotNull(params, "verCode", AdConfig.verCode);
        putIfNotNull(params, "verName", AdConfig.verName);
        putIfNotNull(params, "packageName", AdConfig.packageName);
        putIfNotNull(params, "city", AdConfig.city);
        putIfNotNull(params, "adChannel", AdConfig.adChannel);
        putIfNotNull(params, "rk", AdConfig.rk);
    }

    /**
     * Writes the common fields into the caller's map and later passes that map to signing, so the
     * map must be mutable and is changed by this call.
     */
    public void sendPost(String apiName, Map<String, Object> params, HttpCallback callback) {
        putCommonParams(params);



        HttpRequest httpRequest = new HttpRequest(HttpMethod.POST_FORM, apiName);

        // Null values are skipped; the rest go into the form body as their toString text.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                httpRequest.addParam(entry.getKey(), entry.getValue().toString(), ParamPosition.BODY, false);
            }
        }

        String timestamp = System.currentTimeMillis() + "";
        String nonce = UuidUtils.randomId(16);

        // The signature is computed from the request, timestamp, nonce and full map before the
        // headers below are attached.
        String sign = SignUtil.sign(httpRequest, timestamp, nonce, params);

        httpRequest.addHeader("from", "A");
        httpRequest.addHeader("X-Up-Timestamp", timestamp);
        httpRequest.addHeader("X-Up-Signature", sign);
        httpRequest.addHeader("X-Up-Nonce", nonce);


        enqueue(httpRequest, new http.HttpCallback() {
            @Override
            public void onResponse(HttpRequest request, HttpResponse response) {
                try {
                    // Success needs HTTP 200, a non-null body and code 0 in the parsed
                    // HTApiResult; only then is getData passed on. For example, a 200 reply with
                    // code 1 sends the whole body text to onFailure, and a 404 sends the
                    // response's error message.
                    if (response.getCode() == HttpURLConnection.HTTP_OK) {
                        if (response.getBody() != null) {
                            String body = new String(response.getBody());
                            HTApiResult htApiResult = JSON.parseObject(body, HTApiResult.class);
                            if (htApiResult.getCode() == 0) {
                                callback.onSuccess(htApiResult.getData());
                            } else {
                                AdLog.debug("getFailRes, msg=" + body);
                                callback.onFailure(body);
                            }
                        } else {
                            callback.onFailure("response body is null.");
                        }
                    } else {
                        AdLog.debug("request fail, code=" + response.getCode());
                        callback.onFailure(response.getErrorMessage());
                    }
                } catch (Throwable tr) {
                    AdLog.errorWithThrowable("unknown error", tr);
                    callback.onFailure("unknown error.");
                }

            }

            @Override
            public void onFailure(HttpRequest request, Exception e) {
                // Transport errors pass only the exception message, which may be null.
                callback.onFailure(e.getMessage());
            }
        });
    }


    /**
     * A second call returns early because configure sets the initialized flag at its end. Checked
     * TLS setup exceptions are rethrown unchecked, so a failure escapes init and leaves the client
     * uninitialized.
     */
    public void init() {
        if (isInitialized()) {
            return;
        }

        String host = StringUtil.resolveHost(AdConfig.apiHost, AdConfig.channel);

        AdLog.debug("int api client, ht api host:" + host);

        RequestParamBuilder buildParam = new RequestParamBuilder();

        buildParam.setAppId("YOUR_APP_ID");
        buildParam.setAppKey("YOUR_APP_KEY");

        buildParam.setScheme(Scheme.HTTPS);
        buildParam.setHost(host);

        final X509TrustManager trustManager;
        SSLContext sslContext;
        try {
            // platform default trust store
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            // Casts the first manager to X509TrustManager; the same instance backs both the socket
            // factory and OkHttp's certificate checks.
            trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
            sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
            throw new RuntimeException(e);
        }
        HostnameVerifier hostnameVerifier = (hostname, sslSession) -> HttpClient.verifyHostname(hostname, sslSession);
        buildParam.setSslSocketFactory(sslContext.getSocketFactory());
        buildParam.setTrustManager(trustManager);
        buildParam.setHostnameVerifier(hostnameVerifier);

        // Must stay last: configure builds the OkHttp client from everything set above and only
        // then marks the client initialized.
        super.configure(buildParam);
    }

    /**
     * Delegates to the JVM-wide default verifier, so a change made through
     * HttpsURLConnection.setDefaultHostnameVerifier also changes what this client accepts.
     */
    public static boolean verifyHostname(String hostname, SSLSession sslSession) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
    }
}
