// Stand-in for the channel library's exception for a failed channel write.
package com.xiaomi.gamecenter.channel.writer;

public class ChannelWriteException extends Exception {
    public ChannelWriteException(String message, Throwable cause) {
        super(message, cause);
    }
}
