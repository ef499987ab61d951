package com.xiaomi.ad.common.network;

/**
 * Stand-in for the mediation SDK's request error codes (the SDK is not served).
 */
public enum Error {
    INVALID_RESPONSE(3), NULL_RESPONSE(5), EXCEPTION(6);

    private final int value;

    Error(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
