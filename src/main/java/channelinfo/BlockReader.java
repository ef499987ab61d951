package channelinfo;

import com.xiaomi.gamecenter.channel.st.signing.SigningBlockException;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import hume.apk.ApkChannelReader;

/**
 * Reads one ID-value pair of the APK Signing Block as text.
 */
public class BlockReader {

    /**
     * Returns the pair's value as UTF-8 text, or null if the block has no such pair. Throws when the
     * APK has no readable signing block.
     */
    public static String readValue(File apk, int id) throws SigningBlockException {
        Map<Integer, ByteBuffer> pairs = ApkChannelReader.readBuffers(apk);
        if (pairs == null) {
            throw new SigningBlockException("No APK Signing Block in " + apk);
        }
        ByteBuffer value = pairs.get(id);
        if (value == null) {
            return null;
        }
        return new String(ApkChannelReader.toByteArray(value), StandardCharsets.UTF_8);
    }
}
