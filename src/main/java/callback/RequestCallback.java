/*
 * Receives the outcome of a registration request: either an error code and message, or the parsed
 * RegisterResponse.
 */
package callback;

import model.RegisterResponse;

public interface RequestCallback {
    void onError(int errorCode, String errorMsg);

    void onSuccess(RegisterResponse response);
}
