package http;

import com.ht.adsdk.core.api.enums.HttpConnectionModel;
import com.ht.adsdk.core.api.enums.HttpMethod;
import com.ht.adsdk.core.api.enums.ParamPosition;
import com.ht.adsdk.core.api.enums.Scheme;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One API call: method, api path, form params and headers. The client fills scheme, appKey and
 * url before sending.
 */
public class HttpRequest {
    private final HttpMethod method;
    private final String apiName;
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private final Map<String, List<String>> headers = new LinkedHashMap<String, List<String>>();
    private final HttpConnectionModel connectionModel = HttpConnectionModel.SINGER_CONNECTION;
    private byte[] bodyBytes;
    private String appKey;
    private Scheme scheme;
    private String url;

    public HttpRequest(HttpMethod method, String apiName) {
        this.method = method;
        this.apiName = apiName;
    }

    /**
     * Only body params exist; the required flag is not checked.
     */
    public void addParam(String key, String value, ParamPosition position, boolean required) {
        params.put(key, value);
    }

    public void addHeader(String key, String value) {
        List<String> values = headers.get(key);
        if (values == null) {
            values = new ArrayList<String>();
            headers.put(key, values);
        }
        values.add(value);
    }

    public HttpConnectionModel getConnectionModel() {
        return connectionModel;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public Scheme getScheme() {
        return scheme;
    }

    public void setScheme(Scheme scheme) {
        this.scheme = scheme;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public byte[] getBodyBytes() {
        return bodyBytes;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public String getApiName() {
        return apiName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }
}
