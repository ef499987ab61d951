/*
 * Declares the single operation that turns an HttpRequest into an HttpResponse.
 */
package app.mediation.network;

import com.xiaomi.ad.common.network.HttpRequest;

public interface HttpExecutor {
    HttpResponse execute(HttpRequest request);
}
