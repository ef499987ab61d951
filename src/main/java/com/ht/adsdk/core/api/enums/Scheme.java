/*
 * URL schemes a request can use: plain HTTP or HTTPS.
 */
package com.ht.adsdk.core.api.enums;

public enum Scheme {
    HTTP,
    HTTPS
}
