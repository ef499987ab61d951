package com.xiaomi.gamecenter.sdk.robust;

/**
 * Stand-in for the hot-patch framework's dispatcher: asks the class's redirect (if one is set)
 * whether it replaces the method with this number; otherwise the call is unsupported and the
 * original method body runs.
 */
public class PatchProxy {

    public static PatchProxyResult proxy(Object[] args, Object receiver, ChangeQuickRedirect redirect,
            boolean isStatic, int methodNumber, Class[] paramTypes, Class returnType) {
        PatchProxyResult result = new PatchProxyResult();
        String key = String.valueOf(methodNumber);
        if (redirect != null && redirect.isSupported(key, args)) {
            result.isSupported = true;
            result.result = redirect.accessDispatch(key, args);
        }
        return result;
    }
}
