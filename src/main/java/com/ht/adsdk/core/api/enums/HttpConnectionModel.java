/*
 * Names the HTTP connection model; SINGER_CONNECTION is its one constant.
 */
package com.ht.adsdk.core.api.enums;

public enum HttpConnectionModel {
    SINGER_CONNECTION
}
