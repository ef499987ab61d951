package channelwriter;

import com.xiaomi.gamecenter.channel.writer.ChannelWriteException;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import apkblock.DataStore;

/**
 * Writes one ID-value pair into the APK Signing Block of a V2-signed APK.
 */
public class IdValueWriter {

    /**
     * Sets the pair to the UTF-8 bytes of value, in place. lowMemory is not used.
     */
    public static void write(File apk, int id, String value, boolean lowMemory) throws ChannelWriteException {
        try {
            ByteBuffer buffer = ByteBuffer.wrap(DataStore.encodeChannel(value));
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            IdValueRemover.rewrite(apk, apk, id, buffer);
        } catch (Exception e) {
            throw new ChannelWriteException("write id " + id + " to " + apk + " failed", e);
        }
    }
}
