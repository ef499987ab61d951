/*
 * Holds the connection settings and initialized flag shared by concrete HTTP clients, and declares
 * an asynchronous enqueue and a blocking execute.
 */
package client;

import com.ht.adsdk.core.api.enums.Scheme;
import com.ht.adsdk.core.api.exception.SdkException;

import http.HttpCallback;
import http.HttpRequest;
import http.HttpResponse;

public abstract class BaseApiClient {

    public Scheme scheme;

    public String host;

    public String appId;

    public String appKey;

    /**
     * Starts false. OkHttpApiClient.configure sets it to true, and until then checkInitialized
     * throws.
     */
    public boolean initialized = false;

    /**
     * Called by enqueue and execute. It throws SdkException instead of returning false.
     */
    public void checkInitialized() {
        if (!initialized) {
            throw new SdkException("MUST initial client before using");
        }
    }

    /**
     * 获取初始化状态
     *
     * @return 是否初始化完成
     */
    public boolean isInitialized() {
        return initialized;
    }

    public abstract void enqueue(final HttpRequest httpRequest, final HttpCallback callback);

    public abstract HttpResponse execute(final HttpRequest httpRequest);
}
