/*
 * Runs queued tasks one at a time. enqueue makes this queue each task's listener, and each task's
 * finish callback polls and starts the next one. The pool has a single thread, so tasks handed to
 * it do not overlap either.
 */
package app.net.task;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskQueue implements BaseTask.TaskListener {
    private final ArrayDeque<BaseTask> queue = new ArrayDeque<>();
    private BaseTask current = null;
    private final BlockingQueue<Runnable> mWorkQueue = new LinkedBlockingQueue<>();
    private final ThreadPoolExecutor mThreadPool = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, mWorkQueue);

    private void runNext() {
        current = queue.poll();
        if (current != null) {
            current.executeOn(mThreadPool);
        }
    }

    @Override
    public void onTaskFinished(BaseTask task) {
        current = null;
        runNext();
    }

    public void enqueue(BaseTask task) {
        task.setListener(this);
        queue.add(task);
        // Start right away only when idle; otherwise the running task's completion picks this one
        // up.
        if (current == null) {
            runNext();
        }
    }
}
