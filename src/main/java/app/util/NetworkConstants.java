package app.util;

/**
 * 网络请求常量
 */
public final class NetworkConstants {
    /** 超时时间的单位（毫秒） */
    public static final int TIMEOUT_UNIT = 1000;
}
