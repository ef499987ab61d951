/*
 * Decodes a two-dimensional symbol from a BitMatrix. BitExtractor first turns the matrix into
 * codewords, which are corrected in place with Reed-Solomon over GenericGF.MAXICODE_FIELD_64. The
 * first 20 codewords form one block, and the low four bits of codeword 0 give a mode that sets how
 * the remaining codewords split into data and check codewords. The rest are corrected as two
 * interleaved halves. Only data codewords are then packed into one array for ResultFactory.
 */
package aztec.decoder;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;

import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonDecoder;

import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.common.reedsolomon.ReedSolomonException;

import java.util.Map;

public final class AztecDecoder {

    /**
     * MODE_ALL corrects the range as one block. MODE_ODD takes relative positions 0, 2, 4… and
     * MODE_EVEN takes 1, 3, 5…, because a codeword is kept when i % 2 equals mode - 1.
     */
    public static final int MODE_ALL = 0;
    public static final int MODE_ODD = 1;
    public static final int MODE_EVEN = 2;

    public final ReedSolomonDecoder rsDecoder;

    public AztecDecoder() {
        this.rsDecoder = new ReedSolomonDecoder(GenericGF.MAXICODE_FIELD_64);
    }

    public final void correctErrors(byte[] allCodewords, int offset, int dataCodewords, int ecCodewords, int mode)
            throws ChecksumException {
        int totalCodewords = dataCodewords + ecCodewords;
        int interleaveFactor = mode == MODE_ALL ? 1 : 2;
        // In a split mode each half holds half the codewords. With 84 data and 40 check codewords
        // that is 62 entries, each stored as the unsigned value of its byte.
        int[] codewordsInts = new int[totalCodewords / interleaveFactor];
        for (int i = 0; i < totalCodewords; i++) {
            if (mode == MODE_ALL || i % 2 == mode - 1) {
                codewordsInts[i / interleaveFactor] = allCodewords[i + offset] & 0xFF;
            }
        }
        try {
            // The check count is halved as well, so 40 check codewords give 20 per half. A
            // Reed-Solomon failure is rethrown as a ChecksumException.
            this.rsDecoder.decode(codewordsInts, ecCodewords / interleaveFactor);
        } catch (ReedSolomonException e) {
            throw ChecksumException.getChecksumInstance();
        }
        // Only data positions are written back; the check codewords keep the values they were read
        // with.
        for (int i = 0; i < dataCodewords; i++) {
            if (mode == MODE_ALL || i % 2 == mode - 1) {
                allCodewords[i + offset] = (byte) codewordsInts[i / interleaveFactor];
            }
        }
    }

    public DecoderResult decode(BitMatrix image) throws FormatException, ChecksumException {
        return decodeWithHints(image, null);
    }

    public DecoderResult decodeWithHints(BitMatrix image, Map<DecodeHintType, ?> hints)
            throws FormatException, ChecksumException {

        byte[] codewords = new BitExtractor(image).extractBytes();

        // This block is corrected before the mode is read, because the mode nibble sits in
        // codeword 0.
        correctErrors(codewords, 0, 10, 10, MODE_ALL);
        int mode = codewords[0] & 0x0F;
        byte[] rawBytes;
        switch (mode) {
            case 2:
            case 3:
            case 4:
                correctErrors(codewords, 20, 84, 40, MODE_ODD);
                correctErrors(codewords, 20, 84, 40, MODE_EVEN);
                // Ninety-four bytes is 10 first-block data codewords plus 84 data codewords. The
                // 78 for mode 5 below is 10 plus 68.
                rawBytes = new byte[94];
                break;
            case 5:
                correctErrors(codewords, 20, 68, 56, MODE_ODD);
                correctErrors(codewords, 20, 68, 56, MODE_EVEN);
                rawBytes = new byte[78];
                break;
            default:
                throw FormatException.getFormatInstance();
        }
        System.arraycopy(codewords, 0, rawBytes, 0, 10);
        // Codewords 10 through 19 are the first block's check codewords and are left out, so
        // rawBytes holds data only.
        System.arraycopy(codewords, 20, rawBytes, 10, rawBytes.length - 10);
        return ResultFactory.createResult(rawBytes, mode);
    }
}
