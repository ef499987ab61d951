package com.lzf.easyfloat.enums;

/**
 * Stand-in for the floating-window library's edge rule (the library is not served):
 * RESULT_HORIZONTAL snaps the window to the nearer side when a drag ends.
 */
public enum SidePattern {
    DEFAULT,
    RESULT_HORIZONTAL
}
