package app.task;

import java.util.Random;
import java.util.UUID;

public class IdGenerator {
    public static int baseValue = 1;


    public static int randomInt(int range) {
        Random random = new Random();
        int x = random.nextInt(range) + 1;
        return x;
    }

    public static String randomId() {
        String x = (UUID.randomUUID()).toString();
        return HashUtils.toShortHexDigest(x.getBytes());
    }

}
