package aztec.decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonEncoder;
import com.google.zxing.maxicode.decoder.Decoder;

import org.junit.Test;

import java.util.Arrays;

public class AztecDecoderTest {

    // Code Set A and B values of plain characters (specials are '~').
    private static final String A = "\rABCDEFGHIJKLMNOPQRSTUVWXYZ~\u001C\u001D\u001E~ ~\"#$%&'()*+,-./0123456789:";
    private static final String B = "`abcdefghijklmnopqrstuvwxyz";
    private static final int PAD = 33, LATCH_A = 63, LATCH_B = 63, SHIFT_A = 59, SHIFT_B = 59, TWO_A = 56, THREE_A = 57,
            SHIFT_C = 60, SHIFT_D = 61, SHIFT_E = 62, NS = 31, LOCK_C = 60, C_LATCH_A = 58, ECI = 27;
    private static final GenericGF GF = GenericGF.MAXICODE_FIELD_64;
    private static final int[] MODULE = new int[864]; // bit number -> y * 30 + x

    static {
        // Inverse of BitExtractor's table: light one module at a time and see which bit it sets.
        for (int at = 0; at < 990; at++) {
            BitMatrix m = new BitMatrix(30, 33);
            m.set(at % 30, at / 30);
            byte[] cw = new BitExtractor(m).extractBytes();
            for (int n = 0; n < 864; n++) {
                if ((cw[n / 6] >> (5 - n % 6) & 1) != 0) {
                    MODULE[n] = at;
                }
            }
        }
    }

    /** Codewords: Integers as they are, int[] as they are, Strings in Code Set A (B for lower case); PAD after. */
    private static int[] msg(int size, Object... parts) {
        int[] d = new int[size];
        Arrays.fill(d, PAD);
        int n = 0;
        for (Object p : parts) {
            if (p instanceof Integer) {
                d[n++] = (Integer) p;
            } else if (p instanceof int[]) {
                for (int v : (int[]) p) d[n++] = v;
            } else {
                for (char c : ((String) p).toCharArray()) d[n++] = A.indexOf(c) >= 0 ? A.indexOf(c) : B.indexOf(c);
            }
        }
        return d;
    }

    private static int[] primary(long bits) {
        int[] cw = new int[10];
        for (int k = 0; k < 10; k++) cw[k] = (int) (bits >> 6 * k & 63);
        return cw;
    }

    /** Adds error correction to 10 primary + 84 or 68 secondary data codewords and places the bits. */
    private static BitMatrix symbol(int[] data) {
        int[] cw = Arrays.copyOf(data, 144);
        int[] block = Arrays.copyOf(data, 20);
        new ReedSolomonEncoder(GF).encode(block, 10);
        System.arraycopy(block, 10, cw, 10, 10);
        int sec = data.length - 10;
        for (int p = 0; p < 2; p++) {
            int[] half = new int[62];
            for (int i = 0; i < sec / 2; i++) half[i] = data[10 + 2 * i + p];
            new ReedSolomonEncoder(GF).encode(half, 62 - sec / 2);
            for (int i = 0; i < 62; i++) cw[20 + 2 * i + p] = half[i];
        }
        BitMatrix m = new BitMatrix(30, 33);
        for (int n = 0; n < 864; n++) {
            if ((cw[n / 6] >> (5 - n % 6) & 1) != 0) m.set(MODULE[n] % 30, MODULE[n] / 30);
        }
        return m;
    }

    private static void flip(BitMatrix m, int bit) {
        m.flip(MODULE[bit] % 30, MODULE[bit] / 30);
    }

    /** Decodes with AztecDecoder and checks zxing's MaxiCode decoder reads the same text from the grid. */
    private static String decode(BitMatrix m, int zxingCorrected) throws Exception {
        String text = new AztecDecoder().decode(m).getText();
        DecoderResult z = new Decoder().decode(m);
        assertEquals(zxingCorrected, z.getErrorsCorrected().intValue());
        assertEquals(z.getText(), text);
        return text;
    }

    @Test
    public void decodesMode4Text() throws Exception {
        assertEquals("HELLO WORLD", decode(symbol(msg(94, 4, "HELLO WORLD")), 0));
    }

    @Test
    public void codeSetsShiftsLatchesLockAndNumericShift() throws Exception {
        int[] data = msg(94, 4, "AB", LATCH_B, "xy", SHIFT_A, "Z", "q", TWO_A, "12", "r", THREE_A, "345", "s",
                SHIFT_C, 0, "t", SHIFT_D, 0, "u", SHIFT_E, 1, "v", NS, new int[] {0, 0, 0, 19, 18},
                LATCH_A, "C", SHIFT_C, LOCK_C, 1, 2, C_LATCH_A, "D");
        assertEquals("ABxyZq12r345s\u00C0t\u00E0u\u0001v000001234C\u00C1\u00C2D", decode(symbol(data), 0));
    }

    @Test
    public void structuredCarrierMessages() throws Exception {
        long mode2 = 2 | (9L << 30 | 152382802L) << 4 | 840L << 40 | 1L << 50;
        int[] data = msg(94, primary(mode2), SHIFT_B, 42, ")", SHIFT_B, 40, "\u001E01\u001D96TEXT"); // [)>
        assertEquals("[)>\u001E01\u001D96152382802\u001D840\u001D001\u001DTEXT", decode(symbol(data), 0));

        long postcode = 0;
        for (char c : "SW1A2B".toCharArray()) postcode = postcode << 6 | A.indexOf(c);
        data = msg(94, primary(3 | postcode << 4 | 826L << 40 | 1L << 50), "HI");
        assertEquals("SW1A2B\u001D826\u001D001\u001DHI", decode(symbol(data), 0));
    }

    @Test
    public void mode5EciSwitchesCharset() throws Exception {
        // ECI 26 (UTF-8): C3 A9 is "é"; ECI 170 (US-ASCII) takes the two-codeword form.
        int[] data = msg(78, 5, "A", ECI, 26, SHIFT_C, 3, SHIFT_E, 44, ECI, 0x20 | 170 >> 6, 170 & 63, "B");
        assertEquals("A\u00E9B", new AztecDecoder().decode(symbol(data)).getText());
    }

    @Test
    public void correctsFewErrorsAndRejectsMany() throws Exception {
        BitMatrix m = symbol(msg(94, 4, "HELLO WORLD"));
        flip(m, 0);          // primary
        flip(m, 20 * 6 + 2); // first half of the secondary
        flip(m, 51 * 6 + 5); // second half
        assertEquals("HELLO WORLD", decode(m, 3));
        for (int cw = 1; cw < 6; cw++) flip(m, cw * 6);
        assertThrows(ChecksumException.class, () -> new AztecDecoder().decode(m));
    }

    @Test
    public void rejectsModes016AndLongPostcode() {
        for (int mode : new int[] {0, 1, 6}) {
            BitMatrix m = symbol(msg(94, mode, "HELLO"));
            assertThrows(FormatException.class, () -> new AztecDecoder().decode(m));
        }
        BitMatrix m = symbol(msg(94, primary(2 | 11L << 34 | 840L << 40)));
        assertThrows(FormatException.class, () -> new AztecDecoder().decode(m));
    }
}
