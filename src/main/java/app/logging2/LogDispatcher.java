/*
 * Holds one process-wide dispatcher that forwards every log call to a replaceable LogSink. Callers
 * get the dispatcher through getInstance, install a sink with setSink, and then log through the
 * LogSink methods. Until a sink is set, or after it is set to null, log calls are silently
 * dropped.
 */
package app.logging2;

public class LogDispatcher implements LogSink {
    public static volatile LogDispatcher instance;
    public LogSink sink;

    /**
     * Double-checked locking: the volatile field makes a fully built instance visible to other
     * threads, and the second null check inside the lock stops two racing threads from each
     * creating one.
     */
    public static LogDispatcher getInstance() {
        if (instance == null) {
            synchronized (LogDispatcher.class) {
                if (instance == null) {
                    instance = new LogDispatcher();
                }
            }
        }
        return instance;
    }

    @Override
    public void logWithThrowable(int level, String tag, String msg, String throwable, boolean enable) {
        // The sink is read once into a local so that a concurrent setSink(null) between the null
        // check and the call cannot cause a NullPointerException.
        LogSink s;
        if ((s = sink) != null) {
            s.logWithThrowable(level, tag, msg, throwable, enable);
        }
    }

    @Override
    public void logMessage(int level, String tag, String msg, boolean enable) {
        LogSink s;
        if ((s = sink) != null) {
            s.logMessage(level, tag, msg, enable);
        }
    }

    public synchronized void setSink(LogSink sink) {
        this.sink = sink;
    }
}
