package channelwriter;

import com.xiaomi.gamecenter.channel.st.signing.SigningBlockException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Map;

import apkblock.DataStore;
import apkblock.ReportSdk;
import apksig.ApkDigester;
import ziputil.ZipUtils;

/**
 * Removes one ID-value pair from the APK Signing Block.
 */
public class IdValueRemover {

    /**
     * Writes src to dest without the pair; src and dest may be the same file.
     */
    public static void remove(File src, File dest, int id) throws IOException, SigningBlockException {
        rewrite(src, dest, id, null);
    }

    /**
     * Rebuilds the signing block with the pair removed, or set to value when value is non-null,
     * moves the Central Directory offset by the block's change in size and writes the APK to dest.
     */
    static void rewrite(File src, File dest, int id, ByteBuffer value) throws IOException, SigningBlockException {
        DataStore sections = ReportSdk.split(src);
        ByteBuffer oldBlock = sections.signingBlock.getFirst();
        Map<Integer, ByteBuffer> pairs = ApkDigester.parseIdValuePairs(oldBlock);
        pairs.remove(id);
        if (value != null) {
            if (!pairs.containsKey(ReportSdk.APK_SIGNATURE_SCHEME_V2_BLOCK_ID)) {
                throw new SigningBlockException("No APK V2 Signature Scheme block in APK Signing Block");
            }
            pairs.put(id, value);
        }
        ByteBuffer newBlock = ApkDigester.buildSigningBlock(pairs);
        ByteBuffer eocd = sections.eocd.getFirst();
        ZipUtils.setCentralDirOffset(eocd,
                sections.centralDirectory.getSecond() + newBlock.remaining() - oldBlock.remaining());
        ByteBuffer[] parts = {sections.contents.getFirst(), newBlock, sections.centralDirectory.getFirst(), eocd};
        try (RandomAccessFile file = new RandomAccessFile(dest, "rw")) {
            long length = 0;
            for (ByteBuffer part : parts) {
                file.write(part.array(), part.arrayOffset() + part.position(), part.remaining());
                length += part.remaining();
            }
            file.setLength(length);
        }
    }
}
