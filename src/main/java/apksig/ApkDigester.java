/*
 * Computes a message digest of an APK as it would read if the entry with the channel block ID were
 * dropped from its APK Signing Block. computeDigest locates the End of Central Directory (EOCD),
 * checks the Central Directory bounds, reads and checks the signing block footer and header, then
 * splits the block into ID-value pairs with parseIdValuePairs. It rebuilds the block without the
 * channel entry through buildSigningBlock. It then streams the file through the digest, putting in
 * the rebuilt block and a corrected Central Directory offset in the EOCD. readFileRegion loads
 * whole regions into little-endian heap buffers along the way.
 */
package apksig;

import com.xiaomi.gamecenter.channel.st.signing.SigningBlockException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

import ziputil.BufferUtils;
import ziputil.EocdFinder;
import ziputil.ZipUtils;
import hume.apk.Pair;
import apkblock.DataStore;

import app.common.CryptoUtils;

/**
 * Instances only carry the offsets and buffers of ZIP sections as given to the constructor;
 * computeDigest works on locals and does not create one.
 */
public class ApkDigester {
    /**
     * The two little-endian longs that must sit at footer offsets 8 and 16 for a signing block to
     * be recognised; buildSigningBlock writes the same pair at the end of a rebuilt block.
     */
    private static final long APK_SIG_BLOCK_MAGIC_LO = 2334950737559900225L;
    private static final long APK_SIG_BLOCK_MAGIC_HI = 3617552046287187010L;
    /**
     * IDs of entries inside the signing block: computeDigest requires the first to be present and
     * drops the second before hashing.
     */
    private static final int APK_SIGNATURE_SCHEME_V3_BLOCK_ID = -262969152;
    private static final int CHANNEL_BLOCK_ID = 1296648281;

    public final long cdOffset;
    public final long cdSize;
    public final long eocdOffset;
    public final ByteBuffer cdBuffer;
    public final ByteBuffer eocdBuffer;

    public ApkDigester(final ByteBuffer eocdBuffer, final long cdOffset,
                       final long cdSize, final long eocdOffset,
                       final ByteBuffer cdBuffer) {
        this.eocdBuffer = eocdBuffer;
        this.cdOffset = cdOffset;
        this.cdSize = cdSize;
        this.eocdOffset = eocdOffset;
        this.cdBuffer = cdBuffer;
    }


    /**
     * Returns the hex-encoded digest under digestAlgorithm, or null when the file does not exist
     * or its signing block holds no channel entry. Throws SigningBlockException for ZIP64 files,
     * inconsistent Central Directory bounds, a missing or malformed signing block, or a missing V3
     * entry; NoSuchAlgorithmException comes from MessageDigest.getInstance.
     */
    public static String computeDigest(final String apkPath,
                                       final String digestAlgorithm)
            throws SigningBlockException, IOException, NoSuchAlgorithmException {
        final File apkFile = new File(apkPath);
        if (!apkFile.exists()) {
            return null;
        }
        try (RandomAccessFile file = new RandomAccessFile(apkFile, "r")) {
            final Pair<ByteBuffer, Long> eocd = EocdFinder
                    .find(file);
            final ByteBuffer eocdBuffer = eocd.getFirst();
            final long eocdOffset = eocd.getSecond();

            // Check for ZIP64
            if (ZipUtils.isZip64(file, eocdOffset)) {
                throw new SigningBlockException("ZIP64 APK not supported");
            }

            // Obtain Central Directory offset and size
            final long cdOffset = ZipUtils.getCdOffset(eocdBuffer);
            // The Central Directory must start no later than the EOCD and end exactly where the
            // EOCD begins; any gap or overlap aborts.
            if (cdOffset > eocdOffset) {
                throw new SigningBlockException(
                        "ZIP Central Directory offset out of range: "
                                + cdOffset
                                + ". ZIP End of Central Directory offset: "
                                + eocdOffset);
            }
            final long cdSize = ZipUtils.getCdSize(eocdBuffer);
            if (cdOffset + cdSize != eocdOffset) {
                throw new SigningBlockException(
                        "ZIP Central Directory is not immediately followed by End"
                                + " of Central Directory");
            }
            // 32 bytes is the smallest room for a signing block: an 8-byte leading size plus the
            // 24-byte footer.
            if (cdOffset < 32) {
                throw new SigningBlockException(
                        "APK too small for APK Signing Block. ZIP Central Directory"
                                + " offset: " + cdOffset);
            }
            // APK Signing Block footer: block size followed by the magic
            final ByteBuffer footer = ByteBuffer
                    .allocate(24);
            footer.order(ByteOrder.LITTLE_ENDIAN);
            // The footer is the 24 bytes directly before the Central Directory: size at 0, then
            // the two magic longs at 8 and 16.
            file.seek(cdOffset - footer.capacity());
            file.readFully(footer.array(), footer.arrayOffset(),
                    footer.capacity());
            if ((footer.getLong(8) != APK_SIG_BLOCK_MAGIC_LO)
                    || (footer.getLong(16) != APK_SIG_BLOCK_MAGIC_HI)) {
                throw new SigningBlockException(
                        "No APK Signing Block before ZIP Central Directory");
            }
            // Find the APK Signature Block
            final long apkSigBlockSizeInFooter = footer.getLong(0);
            // The stored size counts everything after the leading size field, so it must at least
            // cover the footer; the upper bound keeps 8 + size within an int for the allocation
            // below.
            if ((apkSigBlockSizeInFooter < footer.capacity())
                    || (apkSigBlockSizeInFooter > Integer.MAX_VALUE - 8)) {
                throw new SigningBlockException("APK Signing Block size out of range: "
                        + apkSigBlockSizeInFooter);
            }
            // Example: a footer size of 4088 gives totalSize 4096, so with cdOffset 100000 the
            // block starts at 95904.
            final int totalSize = (int) (8 + apkSigBlockSizeInFooter);
            final long apkSigBlockOffset = cdOffset - totalSize;
            if (apkSigBlockOffset < 0) {
                throw new SigningBlockException("APK Signing Block offset out of range: "
                        + apkSigBlockOffset);
            }
            final ByteBuffer apkSigBlock = ByteBuffer.allocate(totalSize);
            apkSigBlock.order(ByteOrder.LITTLE_ENDIAN);
            file.seek(apkSigBlockOffset);
            file.readFully(apkSigBlock.array(), apkSigBlock.arrayOffset(),
                    apkSigBlock.capacity());
            final long apkSigBlockSizeInHeader = apkSigBlock.getLong(0);
            // The leading size field must repeat the footer's value, which confirms the computed
            // start offset.
            if (apkSigBlockSizeInHeader != apkSigBlockSizeInFooter) {
                throw new SigningBlockException(
                        "APK Signing Block sizes in header and footer do not match: "
                                + apkSigBlockSizeInHeader + " vs "
                                + apkSigBlockSizeInFooter);
            }
            final Pair<ByteBuffer, Long> signingBlock = Pair
                    .of(apkSigBlock, apkSigBlockOffset);
            // The Central Directory and everything before the signing block are read fully into
            // memory; the length of that prefix equals the block's start offset.
            final Pair<ByteBuffer, Long> cd = Pair.of(
                    readFileRegion(file, cdOffset, (int) (eocdOffset - cdOffset)),
                    cdOffset);
            final Pair<ByteBuffer, Long> contentBeforeSigningBlock = Pair
                    .of(readFileRegion(file, 0,
                            (int) (long) signingBlock.getSecond()), 0L);
            final DataStore sections = new DataStore();
            sections.contents = contentBeforeSigningBlock;
            sections.signingBlock = signingBlock;
            sections.centralDirectory = cd;
            sections.eocd = eocd;
            final Map<Integer, ByteBuffer> idValues = parseIdValuePairs(signingBlock.getFirst());
            if (!idValues.containsKey(APK_SIGNATURE_SCHEME_V3_BLOCK_ID)) {
                throw new SigningBlockException(
                        "No APK V3 Signature Scheme block in APK Signing Block");
            }
            // Without a channel entry there is nothing to strip, so no digest is produced.
            if (!idValues.containsKey(CHANNEL_BLOCK_ID)) {
                return null;
            }
            // The remaining pairs keep their original order because parseIdValuePairs returns a
            // LinkedHashMap, so the rebuilt block differs only by the removed entry.
            idValues.remove(CHANNEL_BLOCK_ID);
            ByteBuffer newSigningBlock = buildSigningBlock(idValues);
            byte[] newSigningBlockBytes = newSigningBlock.array();
            final int beforeSigningBlockLength = contentBeforeSigningBlock.getFirst().remaining();
            final long signingBlockLength = signingBlock.getFirst().remaining();
            // The EOCD stores the Central Directory offset as a 4-byte field 16 bytes into the
            // record; the stream loop replaces exactly those bytes.
            final long cdOffsetFieldPosition = eocd.getSecond() + 16;
            int cdOffsetFieldStart = (int) cdOffsetFieldPosition;
            // A second handle reads the file in order for hashing; position tracks the offset in
            // the original file, not in the hashed stream.
            RandomAccessFile apkInput = new RandomAccessFile(apkPath, "r");
            final int BUFFER_SIZE = 8192;
            byte[] buffer = new byte[BUFFER_SIZE];
            long fileLen = apkInput.length();
            boolean reachedSigningBlock = false;
            boolean reachedCdOffsetField = false;
            boolean cdOffsetReplaced = false;
            boolean signingBlockReplaced = false;
            MessageDigest messageDigest = MessageDigest.getInstance(digestAlgorithm);
            int position = 0;
            // Hash the file with the rebuilt signing block in place of the original one
            // and the End of Central Directory's offset field adjusted to match
            while (position < fileLen) {
                // Runs on the iteration after a read stopped exactly at the signing block start:
                // hashes the rebuilt block, seeks past the original one to the Central Directory
                // and advances position by the original length so later offsets stay in terms of
                // the original file.
                if (reachedSigningBlock && !signingBlockReplaced) {
                    messageDigest.update(newSigningBlockBytes);
                    apkInput.seek(cdOffset);
                    position += signingBlockLength;
                    signingBlockReplaced = true;
                }

                if (reachedCdOffsetField && !cdOffsetReplaced) {
                    // The Central Directory moves back by the bytes removed. Example: a 4096-byte
                    // block losing a 20-byte channel value (8 + 4 + 20 = 32 bytes) becomes 4064,
                    // so a cdOffset of 100000 is hashed as 99968, written little-endian.
                    int newCdOffset = (int) (cdOffset - (signingBlockLength - newSigningBlock.remaining()));
                    byte[] newCdOffsetBytes = new byte[4];
                    newCdOffsetBytes[0] = (byte) newCdOffset;
                    newCdOffsetBytes[1] = (byte) (newCdOffset >> 8);
                    newCdOffsetBytes[2] = (byte) (newCdOffset >> 16);
                    newCdOffsetBytes[3] = (byte) (newCdOffset >>> 24);
                    messageDigest.update(newCdOffsetBytes);
                    // The original 4 offset bytes are skipped rather than hashed.
                    apkInput.skipBytes(4);
                    position += 4;
                    cdOffsetReplaced = true;
                }


                int readLen;
                // Each read is cut short so it ends exactly at the next boundary, first the
                // signing block start, then the EOCD offset field; the flag set here triggers the
                // matching substitution at the top of the next iteration.
                if ((!reachedSigningBlock)
                        && ((position + BUFFER_SIZE) > beforeSigningBlockLength)) {
                    readLen = beforeSigningBlockLength - position;
                    reachedSigningBlock = true;
                } else if ((!reachedCdOffsetField)
                        && ((position + BUFFER_SIZE) > cdOffsetFieldStart)) {
                    readLen = cdOffsetFieldStart - position;
                    reachedCdOffsetField = true;
                } else {
                    // Past both boundaries, reads go in chunks of up to 8192 bytes until fileLen.
                    long toRead = fileLen - position;
                    if (toRead > BUFFER_SIZE) {
                        toRead = BUFFER_SIZE;
                    }
                    readLen = (int) toRead;
                }
                int bytesRead = apkInput.read(buffer,0,readLen);
                // End of file stops the loop even if position has not reached fileLen.
                if(bytesRead == -1){
                    break;
                }
                messageDigest.update(buffer,0,bytesRead);
                position += bytesRead;
            }
            apkInput.close();
            return CryptoUtils.toHex(messageDigest.digest());
        }
    }

    /**
     * Reads exactly size bytes starting at offset into a new little-endian heap buffer; readFully
     * throws EOFException if the file ends first.
     */
    public static ByteBuffer readFileRegion(RandomAccessFile file, long offset, int size) throws IOException {
        ByteBuffer byteBuffer = ByteBuffer.allocate(size);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        file.seek(offset);
        file.readFully(byteBuffer.array(), byteBuffer.arrayOffset(), byteBuffer.capacity());
        return byteBuffer;
    }

    /**
     * Writes ID-value pairs as an APK Signing Block: a leading size, one length-prefixed entry per
     * pair in map iteration order, the size again and the two magic longs. space counts everything
     * after the leading size. Example: one 100-byte value gives 24 + 8 + 4 + 100 = 136, so the
     * buffer holds 144 bytes. Values are copied from their backing arrays between position and
     * limit. A null or empty map throws RuntimeException.
     */
    public static ByteBuffer buildSigningBlock(Map<Integer, ByteBuffer> map) {

        if (map == null || map.isEmpty()) {
            throw new RuntimeException("getNewApkV2SchemeBlock , id value pair is empty");
        }
        long space = 24;
        for (Map.Entry<Integer, ByteBuffer> entry : map.entrySet()) {
            space += (8 + 4 + entry.getValue().remaining());
        }

        ByteBuffer output = ByteBuffer.allocate((int) (8 + space));

        output.order(ByteOrder.LITTLE_ENDIAN);
        output.putLong(space); // size
        for (Map.Entry<Integer, ByteBuffer> entry : map.entrySet()) {
            ByteBuffer value = entry.getValue();
            // Each pair's length counts the 4-byte ID plus the value, not the 8-byte length field
            // itself.
            output.putLong(4 + value.remaining());// pair-size
            output.putInt(entry.getKey());// pair-id
            output.put(value.array(), value.arrayOffset() + value.position(), value.remaining()); // pair-data
        }
        // End-of-record
        output.putLong(space);// size
        output.putLong(APK_SIG_BLOCK_MAGIC_LO);
        output.putLong(APK_SIG_BLOCK_MAGIC_HI);

        // Any unfilled space means the size arithmetic disagreed with the bytes written.
        if (output.remaining() > 0) {
            throw new RuntimeException("generateNewApkV2SchemeBlock error");
        }
        ((Buffer) output).flip();
        // The buffer was flipped so the caller sees position 0 and remaining equal to the full
        // block length, which computeDigest uses for the new Central Directory offset.
        return output;
    }

    /**
     * Splits a little-endian signing block buffer into a LinkedHashMap from entry ID to a slice of
     * its value, in file order. A later duplicate ID replaces the earlier value. Throws
     * IllegalArgumentException for any other byte order, and SigningBlockException for truncated,
     * out-of-range or absent entries.
     */
    public static Map<Integer, ByteBuffer> parseIdValuePairs(ByteBuffer signingBlock) throws SigningBlockException {
        if (signingBlock.order() != ByteOrder.LITTLE_ENDIAN) {
            throw new IllegalArgumentException("ByteBuffer byte order must be little endian");
        } else {
            // 8 is the width of the leading size field and 24 the width of the footer (size plus
            // two magic longs), so the entries lie between them.
            ByteBuffer entries = BufferUtils.slice(signingBlock, 8, signingBlock.capacity() - 24);
            int entryCount = 0;

            Map<Integer, ByteBuffer> pairs;
            for (pairs = new LinkedHashMap<>(); entries.hasRemaining(); ) {
                ++entryCount;
                if (entries.remaining() < 8) {
                    throw new SigningBlockException("Insufficient data to read size of APK Signing Block entry #" + entryCount);
                }

                long entryLength = entries.getLong();
                // An entry length must cover at least the 4-byte ID and fit both in an int and in
                // the bytes left.
                if (entryLength >= 4 && entryLength <= 2147483647L) {
                    int length = (int) entryLength;
                    int nextEntryPosition = entries.position() + length;
                    if (length > entries.remaining()) {
                        throw new SigningBlockException("APK Signing Block entry #" + entryCount + " size out of range: " + length + ", available: " + entries.remaining());
                    }

                    int id = entries.getInt();
                    int valueLength = length - 4;
                    // readSlice takes valueLength bytes; the position is then set from the
                    // declared length so the next entry starts right after this one.
                    pairs.put(id, BufferUtils.readSlice(entries, valueLength));
                    ((Buffer) entries).position(nextEntryPosition);
                } else {
                    throw new SigningBlockException("APK Signing Block entry #" + entryCount + " size out of range: " + entryLength);
                }
            }
            // A block with no entries at all is rejected.
            if (pairs.isEmpty()) {
                throw new SigningBlockException("not have Id-Value Pair in APK Signing Block entry #" + entryCount);
            } else {
                return pairs;
            }
        }
    }

}
