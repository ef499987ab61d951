package util;

import com.ht.adsdk.core.api.enums.Scheme;

import http.HttpRequest;

public class RequestUtil {

    /**
     * Sets the url scheme://host/apiName from the request's scheme and adds the X-Up-AppId header.
     */
    public static void prepare(HttpRequest request, String host, String appId) {
        String apiName = request.getApiName();
        request.setUrl((request.getScheme() == Scheme.HTTP ? "http" : "https") + "://" + host
                + (apiName.startsWith("/") ? "" : "/") + apiName);
        if (appId != null) {
            request.addHeader("X-Up-AppId", appId);
        }
    }
}
