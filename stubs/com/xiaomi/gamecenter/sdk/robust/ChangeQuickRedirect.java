package com.xiaomi.gamecenter.sdk.robust;

/**
 * Stand-in for the hot-patch framework's redirect hook (the framework is not served): a patch
 * says whether it replaces a method (keyed by its method number) and runs the replacement.
 */
public interface ChangeQuickRedirect {
    boolean isSupported(String methodKey, Object[] args);

    Object accessDispatch(String methodKey, Object[] args);
}
