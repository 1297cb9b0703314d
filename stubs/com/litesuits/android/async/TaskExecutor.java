// Stand-in for LiteAsync's TaskExecutor (com.litesuits.android.async): newOrderedExecutor() runs
// the tasks put into it one after another, in the background.
package com.litesuits.android.async;

import java.util.ArrayList;
import java.util.List;

public class TaskExecutor {

    public static OrderedTaskExecutor newOrderedExecutor() {
        return new OrderedTaskExecutor();
    }

    public static class OrderedTaskExecutor {
        private final List<AsyncTask<?, ?, ?>> tasks = new ArrayList<AsyncTask<?, ?, ?>>();

        public OrderedTaskExecutor put(AsyncTask<?, ?, ?> task) {
            tasks.add(task);
            return this;
        }

        public void start() {
            final List<AsyncTask<?, ?, ?>> list = new ArrayList<AsyncTask<?, ?, ?>>(tasks);
            tasks.clear();
            AsyncTask.WORKERS.execute(new Runnable() {
                @Override
                public void run() {
                    for (AsyncTask<?, ?, ?> task : list) {
                        try {
                            task.executeWithoutParams().get();
                        } catch (Exception e) {
                            // a failed or cancelled task does not stop the ones after it
                        }
                    }
                }
            });
        }
    }
}
