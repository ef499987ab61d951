package com.xiaomi.analytics;

/**
 * Stand-in for the analytics SDK's action type (the SDK is not served); only the type is used.
 */
public class Action {
}
