/*
 * Runs a Task on AsyncTask's shared thread pool and passes its outcome back through an OPPromise.
 * execute creates the promise, starts the background work and returns the promise at once.
 * doInBackground stores either the task's result or the exception it threw. onPostExecute, which
 * runs on the main thread, then settles the promise from those two fields.
 */
package com.zalritra.async;

import android.os.AsyncTask;

/**
 * Runs a task off the main thread; its promise is settled on the main thread.
 */
public class OPAsync<R> {

    public interface Task<R> {
        R run(Object... params) throws Exception;
    }

    private final Task<R> task;

    private OPAsync(Task<R> task) {
        this.task = task;
    }

    public static <R> OPAsync<R> async(Task<R> task) {
        return new OPAsync<>(task);
    }

    public OPPromise<R, Exception> execute(Object... params) {
        final OPPromise<R, Exception> promise = new OPPromise<>();
        // The result and error fields hand the outcome from the worker thread to onPostExecute. At
        // most one of them is set, because the catch block runs only when run did not return.
        new AsyncTask<Object, Void, Void>() {
            private R result;
            private Exception error;

            @Override
            protected Void doInBackground(Object... params) {
                try {
                    result = task.run(params);
                } catch (Exception e) {
                    // The exception is caught rather than rethrown, so a failing task rejects the
                    // promise instead of failing on the worker thread.
                    error = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                if (error != null) {
                    promise.reject(error);
                } else {
                    promise.resolve(result);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        return promise;
    }
}
