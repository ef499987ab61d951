/*
 * Pairs each request kind with its HTTP verb and Content-Type header value; POST_FORM sends POST
 * with a UTF-8 form-encoded body type.
 */
package com.ht.adsdk.core.api.enums;

public enum HttpMethod {
    POST_FORM("POST", "application/x-www-form-urlencoded; charset=UTF-8");

    private final String value;
    private final String requestContentType;

    HttpMethod(String value, String requestContentType) {
        this.value = value;
        this.requestContentType = requestContentType;
    }

    public String getValue() {
        return value;
    }

    public String getRequestContentType() {
        return requestContentType;
    }
}
