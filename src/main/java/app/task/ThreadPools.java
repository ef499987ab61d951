/*
 * Holds one lazily created pair of executors: a network pool and a three-thread background pool,
 * both with unbounded queues. release() shuts both down and drops the instance, so the next
 * getInstance() builds fresh pools.
 */
package app.task;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPools {
    public static volatile ThreadPools instance;
    public ExecutorService backgroundPool;
    public ExecutorService networkPool;

    public ThreadPools() {
        // Because the LinkedBlockingQueue is unbounded, the pool never grows past its 5 core
        // threads, so the maximum of 10 and the 5 s keep-alive never take effect.
        networkPool = new ThreadPoolExecutor(5,
                10,
                5,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());

         backgroundPool = new ThreadPoolExecutor(3,
                3,
                5,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());

    }

    public static void release(){
        if(instance!=null){
            instance.backgroundPool.shutdown();
            if(instance.networkPool !=null){
                if(!instance.networkPool.isShutdown()){
                    instance.networkPool.shutdown();
                }
                instance.networkPool=null;
            }
            instance=null;
        }
    }

    /**
     * Double-checked locking on the volatile field means the instance is created once, even when
     * several callers arrive first at the same time.
     */
    public static ThreadPools getInstance() {
        if (instance == null) {
            synchronized (ThreadPools.class) {
                if (instance == null) {
                    instance = new ThreadPools();
                }
            }
        }
        return instance;
    }

    /**
     * A null runnable is logged and dropped instead of being passed to the executor.
     */
    public void execute(final Runnable runnable) {
        if (runnable == null) {
            Log.e("reportThreadPool","execute: null");
            return;
        }
        networkPool.execute(runnable);
    }
    public void executeBackground(final Runnable runnable) {
        if (runnable == null) {
            Log.e("reportThreadPool","execute: null");
            return;
        }
        backgroundPool.execute(runnable);
    }
}
