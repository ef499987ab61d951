package com.xiaomi.gamecenter.sdk;

/**
 * Stand-in for the game-center SDK's exit callback (the SDK is not served; the name is the SDK's).
 */
public interface OnExitListner {
    void onExit(int code);
}
