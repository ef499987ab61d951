/*
 * Where request parameters are placed; BODY is the only position.
 */
package com.ht.adsdk.core.api.enums;

public enum ParamPosition {
    BODY
}
