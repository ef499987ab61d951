/*
 * Cuts a random UUID's text to its first length characters, hyphens included.
 */
package app.common;

import java.util.UUID;

public class UuidUtils {
    /**
     * 生成随机的ID*/
    public static String randomId(int length){
        String id = UUID.randomUUID().toString();
        return id.substring(0,length);
    }
}
