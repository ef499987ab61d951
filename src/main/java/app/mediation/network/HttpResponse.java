/*
 * Bundles the status code, declared content length and body stream of one HTTP reply in public
 * mutable fields with plain getters.
 */
package app.mediation.network;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;

import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * HTTP 响应的封装
 */
public class HttpResponse {
    public static ChangeQuickRedirect changeQuickRedirect;
    public int statusCode;
    public InputStream body;
    public long contentLength;

    public HttpResponse(int statusCode, long contentLength, InputStream body) {
        this.statusCode = statusCode;
        this.body = body;
        this.contentLength = contentLength;
    }

    public InputStream getBody() {
        return body;
    }

    /**
     * 判断请求是否成功
     */
    public boolean isSuccessful() {
        // Only status 200 counts as success, so a 204 or 206 reply reports false even though it is
        // 2xx.
        return statusCode == HttpURLConnection.HTTP_OK;
    }

    /**
     * 返回内容的长度
     */
    public long getContentLength() {
        return contentLength;
    }

    /**
     * 本次请求的 HTTP status code
     */
    public int getStatusCode() {
        return statusCode;
    }

}
