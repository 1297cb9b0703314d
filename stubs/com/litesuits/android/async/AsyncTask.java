// Stand-in for LiteAsync's AsyncTask (com.litesuits.android.async), written from this project's
// call sites: doInBackground runs on a worker of a growing pool (tasks wait on other tasks inside
// workers, so one serial thread would deadlock), onPreExecute runs at execute() on the caller's
// thread, onPostExecute on the main looper; get() waits for the result.
package com.litesuits.android.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AsyncTask<Params, Progress, Result> {
    private static final AtomicInteger THREAD_COUNT = new AtomicInteger();
    static final ExecutorService WORKERS = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "LiteAsync #" + THREAD_COUNT.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });

    private final AtomicBoolean started = new AtomicBoolean();
    private volatile Params[] params;
    private final FutureTask<Result> future = new FutureTask<Result>(new Callable<Result>() {
        @Override
        public Result call() throws Exception {
            Result result = doInBackground(params);
            // Queued before get() returns, so a waiter finds onPostExecute already on its way.
            postResult(result);
            return result;
        }
    });

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(Params... params) {
        return start(params);
    }

    /** For callers that hold the task by a wildcard type: an Object[] would not fit Params[]. */
    final AsyncTask<Params, Progress, Result> executeWithoutParams() {
        return start(null);
    }

    private AsyncTask<Params, Progress, Result> start(Params[] params) {
        if (!started.compareAndSet(false, true)) {
            throw new IllegalStateException("Cannot execute task: the task has already been executed");
        }
        onPreExecute();
        this.params = params;
        WORKERS.execute(future);
        return this;
    }

    public final Result get() throws InterruptedException, ExecutionException {
        return future.get();
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        return future.cancel(mayInterruptIfRunning);
    }

    public final boolean isCancelled() {
        return future.isCancelled();
    }

    private void postResult(final Result result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!isCancelled()) {
                    onPostExecute(result);
                }
            }
        });
    }
}
