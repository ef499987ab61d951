package com.lzf.easyfloat.interfaces;

import android.view.View;

/**
 * Stand-in for the floating-window library's layout callback (the library is not served).
 */
public interface OnInvokeView {
    void invoke(View view);
}
