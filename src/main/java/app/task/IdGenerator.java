/*
 * Supplies random values: an integer in 1..range, and a 16-hex-character identifier taken from the
 * digest of a random UUID.
 */
package app.task;

import java.util.Random;
import java.util.UUID;

public class IdGenerator {
    public static int sdkVersionCode = 1;


    public static int randomInt(int range) {
        Random random = new Random();
        return random.nextInt(range) + 1;
    }

    public static String randomId() {
        String uuid = UUID.randomUUID().toString();
        return HashUtils.toShortHexDigest(uuid.getBytes());
    }

}
