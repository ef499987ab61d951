package apkutil;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Map;

import hume.apk.ApkChannelReader;

/**
 * Tells whether an APK is signed with the V3 scheme.
 */
public class ApkFileCheck {
    private static final int APK_SIGNATURE_SCHEME_V3_BLOCK_ID = 0xf05368c0;

    /**
     * True when the APK's signing block has a V3 signature pair.
     */
    public static boolean isV3Signed(String apkPath) {
        Map<Integer, ByteBuffer> pairs = ApkChannelReader.readBuffers(new File(apkPath));
        return pairs != null && pairs.containsKey(APK_SIGNATURE_SCHEME_V3_BLOCK_ID);
    }
}
