package aztec.decoder;

import com.google.zxing.FormatException;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.ECIStringBuilder;

/**
 * Turns the data codewords of a MaxiCode symbol into text: the structured carrier message of modes
 * 2 and 3, and the code sets A-E of ISO/IEC 16023 with their shifts, latches, lock-ins, numeric
 * shift and ECI.
 */
final class ResultFactory {

    // Codeword meanings that are not characters.
    private static final char SHIFT_A = '\uE000'; // SHIFT_B..SHIFT_E follow in order
    private static final char SHIFT_B = '\uE001';
    private static final char SHIFT_C = '\uE002';
    private static final char SHIFT_D = '\uE003';
    private static final char SHIFT_E = '\uE004';
    private static final char TWO_SHIFT_A = '\uE005';
    private static final char THREE_SHIFT_A = '\uE006';
    private static final char LATCH_A = '\uE007';
    private static final char LATCH_B = '\uE008';
    private static final char LOCK = '\uE009';
    private static final char ECI = '\uE00A';
    private static final char NS = '\uE00B';
    private static final char PAD = '\uE00C';

    private static final char GS = '\u001D';
    private static final String HEADER = "[)>\u001E01" + GS;

    /** Code sets A to E: the meaning of each of the 64 codeword values. */
    private static final String[] CODE_SETS = {
            "\rABCDEFGHIJKLMNOPQRSTUVWXYZ" + ECI + "\u001C\u001D\u001E" + NS + " " + PAD + "\"#$%&'()*+,-./0123456789:" + SHIFT_B + SHIFT_C + SHIFT_D + SHIFT_E + LATCH_B,
            "`abcdefghijklmnopqrstuvwxyz" + ECI + "\u001C\u001D\u001E" + NS + "{" + PAD + "}~\u007F;<=>?[\\]^_ ,./:@!|" + PAD + TWO_SHIFT_A + THREE_SHIFT_A + PAD + SHIFT_A + SHIFT_C + SHIFT_D + SHIFT_E + LATCH_A,
            "\u00C0\u00C1\u00C2\u00C3\u00C4\u00C5\u00C6\u00C7\u00C8\u00C9\u00CA\u00CB\u00CC\u00CD\u00CE\u00CF\u00D0\u00D1\u00D2\u00D3\u00D4\u00D5\u00D6\u00D7\u00D8\u00D9\u00DA" + ECI + "\u001C\u001D\u001E" + NS + "\u00DB\u00DC\u00DD\u00DE\u00DF\u00AA\u00AC\u00B1\u00B2\u00B3\u00B5\u00B9\u00BA\u00BC\u00BD\u00BE\u0080\u0081\u0082\u0083\u0084\u0085\u0086\u0087\u0088\u0089" + LATCH_A + " " + LOCK + SHIFT_D + SHIFT_E + LATCH_B,
            "\u00E0\u00E1\u00E2\u00E3\u00E4\u00E5\u00E6\u00E7\u00E8\u00E9\u00EA\u00EB\u00EC\u00ED\u00EE\u00EF\u00F0\u00F1\u00F2\u00F3\u00F4\u00F5\u00F6\u00F7\u00F8\u00F9\u00FA" + ECI + "\u001C\u001D\u001E" + NS + "\u00FB\u00FC\u00FD\u00FE\u00FF\u00A1\u00A8\u00AB\u00AF\u00B0\u00B4\u00B7\u00B8\u00BB\u00BF\u008A\u008B\u008C\u008D\u008E\u008F\u0090\u0091\u0092\u0093\u0094" + LATCH_A + " " + SHIFT_C + LOCK + SHIFT_E + LATCH_B,
            "\u0000\u0001\u0002\u0003\u0004\u0005\u0006\u0007\u0008\t\n\u000B\u000C\r\u000E\u000F\u0010\u0011\u0012\u0013\u0014\u0015\u0016\u0017\u0018\u0019\u001A" + ECI + PAD + PAD + "\u001B" + NS + "\u001C\u001D\u001E\u001F\u009F\u00A0\u00A2\u00A3\u00A4\u00A5\u00A6\u00A7\u00A9\u00AD\u00AE\u00B6\u0095\u0096\u0097\u0098\u0099\u009A\u009B\u009C\u009D\u009E" + LATCH_A + " " + SHIFT_C + SHIFT_D + LOCK + LATCH_B,
    };

    private ResultFactory() {
    }

    static DecoderResult createResult(byte[] data, int mode) throws FormatException {
        String text;
        switch (mode) {
            case 2:
            case 3:
                // Primary message: 60 bits, codeword 0 lowest. Bits 0-3 mode, 4-39 postcode,
                // 40-49 country, 50-59 service class.
                long primary = 0;
                for (int i = 9; i >= 0; i--) {
                    primary = primary << 6 | data[i];
                }
                long postcode = primary >> 4 & 0xFFFFFFFFFL;
                String carrier = (mode == 2 ? numericPostcode(postcode) : alphanumericPostcode(postcode))
                        + GS + threeDigits(primary >> 40 & 0x3FF) + GS + threeDigits(primary >> 50) + GS;
                String message = decodeText(data, 10);
                int at = message.startsWith(HEADER) && message.length() >= 9 ? 9 : 0;
                text = message.substring(0, at) + carrier + message.substring(at);
                break;
            case 4:
            case 5:
                text = decodeText(data, 1);
                break;
            default:
                throw FormatException.getFormatInstance();
        }
        return new DecoderResult(data, text, null, String.valueOf(mode));
    }

    /** Mode 2: a 6-bit digit count, then the 30-bit number. */
    private static String numericPostcode(long postcode) throws FormatException {
        int length = (int) (postcode >> 30);
        if (length > 10) {
            throw FormatException.getFormatInstance();
        }
        StringBuilder digits = new StringBuilder(Long.toString(postcode & 0x3FFFFFFF));
        while (digits.length() < length) {
            digits.insert(0, '0');
        }
        return digits.toString();
    }

    /** Mode 3: six Code Set A characters, the first in the highest bits. */
    private static String alphanumericPostcode(long postcode) {
        char[] chars = new char[6];
        for (int i = 0; i < 6; i++) {
            chars[i] = CODE_SETS[0].charAt((int) (postcode >> (30 - 6 * i) & 0x3F));
        }
        return new String(chars);
    }

    private static String threeDigits(long value) {
        return String.format("%03d", value);
    }

    private static String decodeText(byte[] data, int start) throws FormatException {
        ECIStringBuilder text = new ECIStringBuilder(data.length);
        int set = 0;
        int previousSet = 0;
        int shifted = -1; // characters left before returning to previousSet; negative: none
        for (int i = start; i < data.length; i++) {
            char c = CODE_SETS[set].charAt(data[i]);
            switch (c) {
                case LATCH_A:
                case LATCH_B:
                    set = c - LATCH_A;
                    shifted = -1;
                    continue;
                case SHIFT_A:
                case SHIFT_B:
                case SHIFT_C:
                case SHIFT_D:
                case SHIFT_E:
                    previousSet = set;
                    set = c - SHIFT_A;
                    shifted = 1;
                    continue;
                case TWO_SHIFT_A:
                case THREE_SHIFT_A:
                    previousSet = set;
                    set = 0;
                    shifted = c - TWO_SHIFT_A + 2;
                    continue;
                case LOCK:
                    shifted = -1;
                    continue;
                case PAD:
                    break;
                case NS:
                    // Five codewords hold a 30-bit number, written as 9 digits.
                    int number = 0;
                    for (int k = 0; k < 5; k++) {
                        number = number << 6 | codeword(data, ++i);
                    }
                    text.append(String.format("%09d", number));
                    break;
                case ECI:
                    // The designator takes 1-4 codewords: 0xxxxx, 10xxxx+1, 110xxx+2, 1110xx+3.
                    int first = codeword(data, ++i);
                    int extra = first < 32 ? 0 : first < 48 ? 1 : first < 56 ? 2 : 3;
                    if (first >= 60) {
                        throw FormatException.getFormatInstance();
                    }
                    int eci = first & (0x3F >> (extra + 1));
                    for (int k = 0; k < extra; k++) {
                        eci = eci << 6 | codeword(data, ++i);
                    }
                    text.appendECI(eci);
                    break;
                default:
                    text.append(c);
            }
            if (shifted > 0 && --shifted == 0) {
                set = previousSet;
            }
        }
        return text.toString();
    }

    private static int codeword(byte[] data, int index) throws FormatException {
        if (index >= data.length) {
            throw FormatException.getFormatInstance();
        }
        return data[index];
    }
}
