package com.xiaomi.gamecenter.sdk.entry;

/**
 * Stand-in for the game-center SDK's signed-in account (the SDK is not served).
 */
public class MiAccountInfo {
    public final long uid;
    public final String sessionId;

    public MiAccountInfo(long uid, String sessionId) {
        this.uid = uid;
        this.sessionId = sessionId;
    }
}
