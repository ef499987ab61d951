package com.xiaomi.ad.mediation;

/**
 * Stand-in for the ad mediation SDK's error type (the SDK is not served): the error a load or
 * show reports, with the SDK's code, the ad network's code and a message.
 */
public class MMAdError {
    public int errorCode;
    public String externalErrorCode;
    public String errorMessage;

    public MMAdError(int errorCode, String errorMessage) {
        this(errorCode, null, errorMessage);
    }

    public MMAdError(int errorCode, String externalErrorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.externalErrorCode = externalErrorCode;
        this.errorMessage = errorMessage;
    }

    public String toSimpleString() {
        return "errorCode=" + errorCode + ",externalErrorCode=" + externalErrorCode + ",errorMessage=" + errorMessage;
    }

    @Override
    public String toString() {
        return "MMAdError{" + toSimpleString() + "}";
    }
}
