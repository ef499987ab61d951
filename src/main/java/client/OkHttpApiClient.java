/*
 * Adapts the project's HttpRequest and HttpResponse model onto OkHttp. configure copies the host,
 * app credentials and scheme from a RequestParamBuilder, builds the OkHttpClient with timeouts and
 * optional TLS, and sets initialized. enqueue and execute then check that flag, turn an
 * HttpRequest into an OkHttp Request via buildRequest, and convert the reply with toHttpResponse.
 * enqueue reports through a callback, while execute returns the result and maps I/O errors to a
 * 500 response.
 */
package client;

import com.ht.adsdk.core.api.enums.HttpConnectionModel;
import com.ht.adsdk.core.api.enums.Scheme;
import com.ht.adsdk.core.api.exception.SdkException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import registry.ClientHolder;

import util.BodyUtil;
import util.RequestUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import http.HttpCallback;
import http.HttpRequest;
import http.HttpResponse;
import http.RequestParamBuilder;

public class OkHttpApiClient extends BaseApiClient {

    /**
     * Null until configure runs, so getClient returns null before then.
     */
    public OkHttpClient client;

    public OkHttpApiClient() {
    }

    /**
     * Static bridge used by the anonymous callback in enqueue to reach toHttpResponse.
     */
    public static HttpResponse convertResponse(OkHttpApiClient apiClient, HttpRequest httpRequest, Response response) throws IOException {
        return apiClient.toHttpResponse(httpRequest, response);
    }

    /**
     * Flattens a multimap into alternating name and value strings for Headers.of, repeating the
     * name once per value; for example {A:[1,2]} becomes [A,1,A,2].
     */
    public final Headers toHeaders(Map<String, List<String>> headers) {
        List<String> headerList = new ArrayList<String>();
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            for (String value : entry.getValue()) {
                headerList.add(entry.getKey());
                headerList.add(value);
            }
        }
        return Headers.of(headerList.toArray(new String[headerList.size()]));
    }

    @Override
    public void enqueue(final HttpRequest httpRequest, final HttpCallback callback) {
        // Throws SdkException on the caller's thread before anything is queued.
        checkInitialized();
        Request request = buildRequest(httpRequest);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(httpRequest, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // toHttpResponse reads the whole body into memory before the callback sees it.
                callback.onResponse(httpRequest, convertResponse(OkHttpApiClient.this, httpRequest, response));
            }

        });
    }

    @Override
    public HttpResponse execute(final HttpRequest httpRequest) {
        checkInitialized();
        Request request = buildRequest(httpRequest);
        Call call = client.newCall(request);
        try {
            return toHttpResponse(httpRequest, call.execute());
        } catch (IOException e) {
            // An I/O failure is returned as a 500 response carrying the exception, not thrown, so
            // callers must check the code.
            return new HttpResponse(500, "Read response occur error", e);
        }
    }

    public final Request buildRequest(HttpRequest httpRequest) {
        // Only single-connection requests take the client's appKey and scheme; other models keep
        // what the request already has.
        if (httpRequest.getConnectionModel() == HttpConnectionModel.SINGER_CONNECTION) {
            httpRequest.setAppKey(appKey);
            httpRequest.setScheme(scheme);
        }
        RequestUtil.prepare(httpRequest, host, appId);
        RequestBody requestBody = null;
        // Form params take precedence, so when any exist the raw body bytes are ignored. With
        // neither, the body is null, which OkHttp requires for GET and rejects for POST.
        if (httpRequest.getParams() != null && httpRequest.getParams().size() > 0) {
            requestBody = RequestBody.create(MediaType.parse(httpRequest.getMethod().getRequestContentType()),
                    BodyUtil.encodeForm(httpRequest.getParams()));
        } else if (httpRequest.getBodyBytes() != null && httpRequest.getBodyBytes().length > 0) {
            requestBody = RequestBody.create(MediaType.parse(httpRequest.getMethod().getRequestContentType()), httpRequest.getBodyBytes());
        }
        return new Request.Builder().method(httpRequest.getMethod().getValue(), requestBody).url(httpRequest.getUrl())
                .headers(toHeaders(httpRequest.getHeaders())).build();
    }

    public final HttpResponse toHttpResponse(HttpRequest httpRequest, Response response) throws IOException {
        HttpResponse res = new HttpResponse(response.code());
        res.setHeaders(response.headers().toMultimap());
        // Reads the full body into a byte array, relying on body() being non-null as it is for
        // responses from execute and onResponse.
        res.setBody(response.body().bytes());
        // A missing content-type becomes an empty string rather than null.
        res.setContentType(response.header("content-type", ""));
        return res;
    }

    public OkHttpClient getClient() {
        return this.client;
    }

    /**
     * Keeps only the first value of each header name; later values are dropped.
     */
    public final Map<String, String> toHeaderMap(Headers headers) {
        Map<String, List<String>> headersMultimap = headers.toMultimap();
        Map<String, String> headersMap = new HashMap<String, String>();
        for (String name : headersMultimap.keySet()) {
            headersMap.put(name, headersMultimap.get(name).get(0));
        }
        return headersMap;
    }

    public void configure(RequestParamBuilder buildParam) {
        if (buildParam == null) {
            throw new SdkException("buildParam must not be null");
        }
        // If validate throws, none of this client's fields have been changed yet.
        buildParam.validate();

        this.host = buildParam.getHost();
        this.appId = buildParam.getAppId();
        this.appKey = buildParam.getAppKey();
        this.scheme = buildParam.getScheme();

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .readTimeout(buildParam.getReadTimeout(), TimeUnit.MILLISECONDS)
                .writeTimeout(buildParam.getWriteTimeout(), TimeUnit.MILLISECONDS)
                .connectTimeout(buildParam.getConnectTimeout(), TimeUnit.MILLISECONDS);

        if (buildParam.getEventListenerFactory() != null) {
            builder.eventListenerFactory(buildParam.getEventListenerFactory());
        }
        if (buildParam.getSocketFactory() != null) {
            builder.socketFactory(buildParam.getSocketFactory());
        }

        builder.retryOnConnectionFailure(buildParam.isRetryOnConnectionFailure());
        if (buildParam.getInterceptor() != null) {
            builder.interceptors().add(buildParam.getInterceptor());
        }
        // TLS settings from the builder are applied only for HTTPS; for other schemes OkHttp's
        // defaults remain.
        if (this.scheme == Scheme.HTTPS) {
            builder.sslSocketFactory(buildParam.getSslSocketFactory(), buildParam.getTrustManager())
                    .hostnameVerifier(buildParam.getHostnameVerifier());
        }
        this.client = builder.build();
        // initialized is set after the client is built and ClientHolder.register returns, so a
        // client that passes checkInitialized through this path has its OkHttpClient in place.
        ClientHolder.register();
        // 完成初始化
        this.initialized = true;
    }
}
