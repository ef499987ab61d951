// Stand-in for the channel library's exception for a missing or malformed APK Signing Block.
package com.xiaomi.gamecenter.channel.st.signing;

public class SigningBlockException extends Exception {
    public SigningBlockException(String message) {
        super(message);
    }
}
