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
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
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
            return doInBackground(params);
        }
    }) {
        @Override
        protected void done() {
            if (!isCancelled()) {
                try {
                    postResult(get());
                } catch (InterruptedException ignored) {
                    // not reached: the future is done
                } catch (ExecutionException e) {
                    // the failure stays in the future; get() hands it to whoever waits
                }
            }
        }
    };

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(Params... params) {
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

    public final Result get(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        return future.get(timeout, unit);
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
