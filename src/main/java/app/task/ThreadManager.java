/*
 * Routes runnables either to shared thread pools or to named serial queues. Each queue is backed
 * by one lazily started worker thread that exits after an idle keep-alive period. Report tasks of
 * type 0 bypass the queues and go straight to the pools. Every other task goes to a queue that is
 * looked up or created by name in the shared workers map, and every static method synchronizes on
 * that map. A queue runs its tasks one at a time in posting order and starts a new worker on the
 * next post after its old worker has stopped.
 */
package app.task;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Vector;

import app.report.ReportTask;

public final class ThreadManager {
    public static final int TIMEOUT_MS = 60000;
    public static HashMap<String, WorkerQueue> workers = new HashMap<String, WorkerQueue>(2);

    public static void execute(Runnable task) {
        ThreadPools.getInstance().execute(task);
    }

    /**
     * The priority only takes effect when the queue is first created; later posts to an existing
     * name keep that queue's original priority.
     */
    public static void post(String queueName, Runnable task,int priority) {
        if (task instanceof ReportTask) {
            ReportTask rTask = (ReportTask)task;
            if(rTask.getType() == 0){
               // Report ids 1, 4142 and 20 go to the three-thread background pool, and other
               // type-0 reports go to the larger network pool; neither path keeps these tasks in
               // order relative to each other.
               if(rTask.getReportId() == 1
                        ||rTask.getReportId() ==4142
                        ||rTask.getReportId() ==20){
                   ThreadPools.getInstance().executeBackground(task);
               }else {
                   execute(task);
               }
               return;
            }
        }
        synchronized (workers) {
            WorkerQueue wq = workers.get(queueName);
            if (wq == null) {
                wq = new WorkerQueue(TIMEOUT_MS,priority,queueName);
                workers.put(queueName, wq);
            }
            wq.post(task);
        }
    }

    /**
     * Stopping lets the worker finish its current task and then exit, clearing any pending tasks.
     * The queue stays in the map, so a later post starts a new worker.
     */
    final public static void cancel(String queueName) {
        synchronized (workers) {
            WorkerQueue worker = workers.get(queueName);
            if (worker != null) {
                worker.stop();
            }
        }
    }

    public static int pendingCount(String queueName) {
        synchronized (workers) {
            WorkerQueue worker = workers.get(queueName);
            return worker != null ? worker.size() : 0;
        }
    }

    /**
     * Unlike cancel, this also removes every entry, so later posts create fresh queues with new
     * priorities.
     */
    final public static void cancelAll() {
        synchronized (workers) {
            for (WorkerQueue worker : workers.values()) {
                worker.stop();
            }
            workers.clear();
        }
    }

    public static class WorkerQueue {
        public long keepAliveMillis = TIMEOUT_MS;
        public static final int DEFAULT_PERIOD_MS = 60000;
        public int priority = 3;
        public String name;

        public WorkerQueue() {
        }

        public WorkerQueue(long keepAliveMillis, int priority,String name) {
            // An out-of-range priority falls back to 3, and the keep-alive is never shorter than
            // 60 s; for example, 5000 becomes 60000.
            if (priority >= 1 && priority <= 10) {
                this.priority = priority;
            } else {
                this.priority = 3;
            }
            if (keepAliveMillis < DEFAULT_PERIOD_MS) {
                this.keepAliveMillis = DEFAULT_PERIOD_MS;
            } else {
                this.keepAliveMillis = keepAliveMillis;
            }
            this.name = name;
        }

        public WorkerQueue.WorkerThread worker;

        public class WorkerThread extends Thread {
            public volatile boolean running = true;
            public Vector<Runnable> queue = new Vector<Runnable>(5);

            public void enqueue(Runnable task) {
                synchronized (lock) {
                    queue.add(task);
                    lock.notifyAll();
                }
            }

            public void enqueueAll(Runnable[] task) {
                synchronized (lock) {
                    for (Runnable run : task) {
                        queue.add(run);
                    }
                    lock.notifyAll();
                }
            }

            public Runnable current;


            /**
             * A task that is running is not removed, because run() drops index 0 after the task
             * finishes and would otherwise discard the next, unrun task.
             */
            public void removeTask(Runnable task) {
                synchronized (lock) {
                    if (current == task) {
                        return;
                    }
                    queue.remove(task);
                }
            }

            /**
             * The lock is the enclosing queue, the same monitor its synchronized methods hold, so
             * posting, stopping and the worker's waits share one monitor.
             */
            public Object lock = WorkerQueue.this;

            public void terminate() {
                synchronized (lock) {
                    running = false;
                    lock.notifyAll();
                }
            }

            @Override
            public void run() {

                while (running) {
                    if (queue.size() > 0) {
                        Runnable task;
                        synchronized (lock) {
                            // The task stays at the head of the queue while it runs and is removed
                            // only afterwards, so size() still counts it.
                            task = current = queue.firstElement();
                        }
                        try {
                            task.run();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        queue.remove(0);
                    }

                    synchronized (lock) {
                        if (queue.size() == 0) {
                            try {
                                long waitTime = System.currentTimeMillis();
                                // Waits up to keepAliveMillis; an enqueue or terminate wakes the
                                // worker early through notifyAll.
                                lock.wait(keepAliveMillis);

                                long delay = System.currentTimeMillis() - waitTime;

                                // stop only after a full keep-alive period passed with nothing queued
                                if (queue.size() > 0 || delay < keepAliveMillis) {
                                    continue;
                                }
                                // Clearing running while holding the lock means a concurrent post,
                                // which takes the same lock, sees the worker as stopped and starts
                                // a replacement.
                                running = false;
                            } catch (Throwable e) {
                                // An interrupted or failed wait loops back instead of ending the
                                // worker.
                                continue;
                            }
                            break;
                        }
                    }
                }

                queue.clear();
                synchronized (lock) {
                    // The field is cleared only if no replacement worker was started in the
                    // meantime.
                    if (worker == this) {
                        worker = null;
                    }
                }
            }
        }

        public synchronized void post(Runnable task) {
            ensureStarted();
            if (worker != null) {
                worker.enqueue(task);
            }
        }

        public synchronized void postAll(Runnable[] task) {
            ensureStarted();
            worker.enqueueAll(task);
        }

        public synchronized int size(){
            return worker!=null ? worker.queue.size() :0;
        }

        public final void ensureStarted() {
            if (worker == null) {

                worker = new WorkerThread();
                if(!TextUtils.isEmpty(name)){
                    worker.setName(name);
                }
                worker.setPriority(priority);
                worker.start();
            } else if (!worker.running) {
                worker = null;
                worker = new WorkerThread();
                if(!TextUtils.isEmpty(name)){
                    worker.setName(name);
                }
                worker.setPriority(priority);
                worker.start();
            }

        }

        public synchronized void stop() {

            if (worker != null) {
                worker.terminate();
            }
        }
    }
}
