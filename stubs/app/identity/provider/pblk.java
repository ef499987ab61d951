package app.identity.provider;

/**
 * Stand-in for a packer's string decoder. The strings it hides stay hidden: nothing is decoded,
 * the given string comes back as it is.
 */
public class pblk {

    public static Object a(int id, int a, int b, String s, byte[] data) {
        return s;
    }
}
