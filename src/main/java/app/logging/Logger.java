package app.logging;

/**
 * 日志操作类
 */
public interface Logger {
    /**
     * 记录info级别的日志
     */
    void logInfo(String tag, String message);

    /**
     * 记录error级别的日志
     */
    void logError(String tag, String message, Throwable throwable);

    /**
     * 关闭日志系统
     */
    void close();

}
