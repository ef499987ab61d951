/*
 * Helpers for random choices that draw fresh values on every call.
 */
package app.common;

import java.util.Random;

public class RandomUtils {
    /**
     * [min, max]区间
     */
    public static int randomInt(int min, int max) {
        // The +1 makes max reachable: min 3 and max 5 give nextInt(3) plus 3, so 3 to 5.
        return new Random().nextInt(max - min + 1) + min;
    }

    public static boolean rollPercent(Integer percent) {
        int value = (int) ((Math.random() * 100) + 1); // 生成1到100之间的随机数

        // 判断随机数是否小于等于百分比值
        return value <= percent;
    }
}
