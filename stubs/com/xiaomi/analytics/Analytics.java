package com.xiaomi.analytics;

/**
 * Stand-in for the analytics SDK's entry type (the SDK is not served); only the type is used.
 */
public class Analytics {
}
