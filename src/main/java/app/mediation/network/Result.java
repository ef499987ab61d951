/*
 * Holds either a value or an Error from a network call, with each constructor setting one field
 * and nulling the other.
 */
package app.mediation.network;

import com.xiaomi.ad.common.network.Error;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

public class Result<T> {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Public and final, so both fields can be read directly without the getters.
     */
    public final T value;
    public final Error error;

    public Result(T t) {
        this.value = t;
        this.error = null;
    }

    public Result(Error error) {
        this.value = null;
        this.error = error;
    }

    /**
     * On the proxy path a raw Result is returned and cast unchecked to the caller's type
     * parameter.
     */
    public static <T> Result<T> failure(Error error) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{error}, null, changeQuickRedirect, true, 99, new Class[]{Error.class}, Result.class);
        if (result.isSupported) {
            return (Result) result.result;
        }
        return new Result<>(error);
    }

    public static <T> Result<T> success(T t) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{t}, null, changeQuickRedirect, true, 98, new Class[]{Object.class}, Result.class);
        if (result.isSupported) {
            return (Result) result.result;
        }
        return new Result<>(t);
    }

    public T getValue() {
        return this.value;
    }

    public Error getError() {
        return this.error;
    }

    /**
     * Both conditions are required, so success(null) reports false, and failure(null) also reports
     * false even though neither field is set.
     */
    public boolean isSuccess() {
        return this.value != null && this.error == null;
    }
}
