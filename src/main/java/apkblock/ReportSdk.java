/*
 * Locates the APK Signing Block through the EOCD record and splits an APK around it.
 * findSigningBlock first requires the Central Directory to end exactly at the EOCD. It then reads
 * the 24-byte footer just before the Central Directory and checks the magic there, and reads the
 * whole block back from the size given in the footer. The header size must match the footer size.
 * split uses the block's offset to fill a DataStore with all four regions, while checkSigningBlock
 * relies on ApkChannelReader's parsed ID-value pairs instead.
 */
package apkblock;

import com.xiaomi.gamecenter.channel.st.signing.SigningBlockException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Map;

import apksig.ApkDigester;
import hume.apk.ApkChannelReader;
import hume.apk.Pair;
import ziputil.EocdFinder;
import ziputil.ZipUtils;

/**
 * Locates the APK Signing Block, which sits directly before the ZIP Central Directory.
 */
public class ReportSdk {
    /**
     * Together with the next constant, the 16-byte block magic, compared as two longs at footer
     * offsets 8 and 16.
     */
    private static final long APK_SIG_BLOCK_MAGIC_LO = 0x20676953204b5041L;
    private static final long APK_SIG_BLOCK_MAGIC_HI = 0x3234206b636f6c42L;
    public static final int APK_SIGNATURE_SCHEME_V2_BLOCK_ID = 0x7109871a;
    /**
     * Footer layout: an 8-byte block size, then the 16-byte magic.
     */
    private static final int FOOTER_SIZE = 24;

    /**
     * Returns the whole signing block (little-endian, position 0) and its file offset.
     */
    public static Pair<ByteBuffer, Long> findSigningBlock(RandomAccessFile file) throws IOException, SigningBlockException {
        return findSigningBlock(file, EocdFinder.find(file));
    }

    private static Pair<ByteBuffer, Long> findSigningBlock(RandomAccessFile file, Pair<ByteBuffer, Long> eocd)
            throws IOException, SigningBlockException {
        long eocdOffset = eocd.getSecond();
        if (ZipUtils.isZip64(file, eocdOffset)) {
            throw new SigningBlockException("ZIP64 APK not supported");
        }
        long cdOffset = ZipUtils.getCdOffset(eocd.getFirst());
        // With no gap allowed here, the signing block must end exactly at cdOffset.
        if (cdOffset + ZipUtils.getCdSize(eocd.getFirst()) != eocdOffset) {
            throw new SigningBlockException("ZIP Central Directory is not immediately followed by End of Central Directory");
        }
        // Leaves room for at least the 8-byte header size and the footer.
        if (cdOffset < 8 + FOOTER_SIZE) {
            throw new SigningBlockException("APK too small for APK Signing Block. ZIP Central Directory offset: " + cdOffset);
        }
        ByteBuffer footer = ApkDigester.readFileRegion(file, cdOffset - FOOTER_SIZE, FOOTER_SIZE);
        if (footer.getLong(8) != APK_SIG_BLOCK_MAGIC_LO || footer.getLong(16) != APK_SIG_BLOCK_MAGIC_HI) {
            throw new SigningBlockException("No APK Signing Block before ZIP Central Directory");
        }
        long sizeInFooter = footer.getLong(0);
        // The footer size counts every byte except the leading 8-byte size field, so it can't be
        // smaller than the footer; the upper limit keeps 8 + size within an int.
        if (sizeInFooter < FOOTER_SIZE || sizeInFooter > Integer.MAX_VALUE - 8) {
            throw new SigningBlockException("APK Signing Block size out of range: " + sizeInFooter);
        }
        // Example: a footer size of 4088 gives totalSize 4096, so the block starts 4096 bytes
        // before the Central Directory.
        int totalSize = (int) (8 + sizeInFooter);
        long blockOffset = cdOffset - totalSize;
        if (blockOffset < 0) {
            throw new SigningBlockException("APK Signing Block offset out of range: " + blockOffset);
        }
        ByteBuffer block = ApkDigester.readFileRegion(file, blockOffset, totalSize);
        long sizeInHeader = block.getLong(0);
        // A header that disagrees with the footer means the bytes found are not one block.
        if (sizeInHeader != sizeInFooter) {
            throw new SigningBlockException("APK Signing Block sizes in header and footer do not match: "
                    + sizeInHeader + " vs " + sizeInFooter);
        }
        return Pair.of(block, blockOffset);
    }

    /**
     * Reads the APK as its four parts: the entries before the signing block, the signing block,
     * the Central Directory and the End of Central Directory record.
     */
    public static DataStore split(File apk) throws IOException, SigningBlockException {
        // Closed in the finally block, so the file is released on every exception too.
        RandomAccessFile file = new RandomAccessFile(apk, "r");
        try {
            Pair<ByteBuffer, Long> eocd = EocdFinder.find(file);
            Pair<ByteBuffer, Long> signingBlock = findSigningBlock(file, eocd);
            long blockOffset = signingBlock.getSecond();
            // The block was read up to the Central Directory, so its end gives the Central
            // Directory offset.
            long cdOffset = blockOffset + signingBlock.getFirst().remaining();
            DataStore sections = new DataStore();
            // Reads everything before the block into memory in one buffer; the int cast limits
            // this to files under 2 GB.
            sections.contents = Pair.of(ApkDigester.readFileRegion(file, 0, (int) blockOffset), 0L);
            sections.signingBlock = signingBlock;
            sections.centralDirectory = Pair.of(
                    ApkDigester.readFileRegion(file, cdOffset, (int) (eocd.getSecond() - cdOffset)), cdOffset);
            sections.eocd = eocd;
            return sections;
        } finally {
            file.close();
        }
    }

    /**
     * True when the APK has a readable signing block and, if requireV2 is set, a V2 signature in it.
     */
    public static boolean checkSigningBlock(File apk, boolean requireV2) {
        Map<Integer, ByteBuffer> pairs = ApkChannelReader.readBuffers(apk);
        // A null map means no readable block; when requireV2 is false, being readable is enough.
        return pairs != null && (!requireV2 || pairs.containsKey(APK_SIGNATURE_SCHEME_V2_BLOCK_ID));
    }
}
