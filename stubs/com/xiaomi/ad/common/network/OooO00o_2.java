package com.xiaomi.ad.common.network;

import app.mediation.network.HttpResponse;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the mediation SDK's request executor (the SDK is not served): makes the request
 * with HttpURLConnection. IO failures reach the caller.
 */
public class OooO00o_2 {

    public HttpResponse OooO0OO(HttpRequest request, int timeoutMs) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.OooO0oO()).openConnection();
        connection.setRequestMethod(request.OooO0O0());
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        int code = connection.getResponseCode();
        return new HttpResponse(code, connection.getContentLengthLong(),
                code < 400 ? connection.getInputStream() : connection.getErrorStream());
    }
}
