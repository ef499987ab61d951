/*
 * Holds a fixed six-byte marker sequence as a shared public constant.
 */
package apksig;

public final class ApkSigningMagic {
    public static final byte[] MAGIC = new byte[]{
            0x21, 0x4d, 0x49, 0x48, 0x59, 0x21
    };
}
