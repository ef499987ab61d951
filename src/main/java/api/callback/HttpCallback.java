/*
 * Callback contract for API calls: a data string on success, or a message on failure.
 */
package api.callback;

public interface HttpCallback {
    void onSuccess(String result);

    void onFailure(String msg);
}
