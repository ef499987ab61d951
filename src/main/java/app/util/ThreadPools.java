/*
 * Builds two shared executors when the class loads: a background thread pool and a single-thread
 * scheduler. Each has its own thread factory that names its threads and sets their priority. Pool
 * sizes derive from the processor count, with a floor of four.
 */
package app.util;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池管理类
 */
public class ThreadPools {

    /**
     * NORM_PRIORITY 5 plus 2 gives 7, above normal, while working threads run at MIN_PRIORITY 1.
     */
    public static final int BACKGROUND_PRIORITY = Thread.NORM_PRIORITY + 2;

    public static final int WORKING_PRIORITY = Thread.MIN_PRIORITY;

    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * With 2 processors the base size is 4, the core size 5 and the maximum 9; with 8 processors
     * they are 8, 9 and 17.
     */
    public static final int BASE_POOL_SIZE = Math.max(4, CPU_COUNT);
    public static final int CORE_POOL_SIZE = BASE_POOL_SIZE + 1;
    public static final int MAX_POOL_SIZE = BASE_POOL_SIZE * 2 + 1;

    public static final ThreadFactory BACKGROUND_THREAD_FACTORY = new ThreadFactory() {
        public static ChangeQuickRedirect changeQuickRedirect;

        // Starts at 1 and is shared by every thread this factory makes, giving names
        // BackgroundThread-1, BackgroundThread-2 and so on.
        public final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{r}, this, changeQuickRedirect, false, 189,
                    new Class[]{Runnable.class}, Thread.class);
            if (result.isSupported) {
                return (Thread) result.result;
            }
            Thread thread = new Thread(r, "BackgroundThread-" + threadNumber.getAndIncrement());
            thread.setPriority(BACKGROUND_PRIORITY);
            return thread;
        }
    };

    /**
     * Tasks that arrive while the core threads are busy wait in the unbounded LinkedBlockingQueue.
     * ThreadPoolExecutor adds threads above the core count only when the queue refuses a task, and
     * the 1-second keep-alive applies only to those extra threads.
     */
    public static final ExecutorService BACKGROUND_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE,
            MAX_POOL_SIZE, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
            BACKGROUND_THREAD_FACTORY);


    public static final ThreadFactory WORKING_THREAD_FACTORY = new ThreadFactory() {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public Thread newThread(Runnable r) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{r}, this, changeQuickRedirect, false, 190,
                    new Class[]{Runnable.class}, Thread.class);
            if (result.isSupported) {
                return (Thread) result.result;
            }
            // All threads from this factory share the single name WorkingThread.
            Thread thread = new Thread(r, "WorkingThread");
            thread.setPriority(WORKING_PRIORITY);
            return thread;
        }
    };

    /**
     * Runs delayed and periodic tasks one at a time on one WorkingThread at minimum priority.
     */
    public static final ScheduledExecutorService WORKING_SCHEDULER = Executors
            .newSingleThreadScheduledExecutor(WORKING_THREAD_FACTORY);

}
