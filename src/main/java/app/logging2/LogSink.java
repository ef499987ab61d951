/*
 * Receives the log calls that LogDispatcher forwards unchanged.
 */
package app.logging2;

public interface LogSink {
    void logWithThrowable(int level, String tag, String msg, String throwable, boolean enable);
    void logMessage(int level, String tag, String msg, boolean enable);
}
