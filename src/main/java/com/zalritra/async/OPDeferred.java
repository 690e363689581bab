/*
 * Builds OPPromise instances that are already settled by the time they are returned. A then or
 * error callback added to one of them therefore runs immediately on the caller's thread.
 */
package com.zalritra.async;

/**
 * Makes settled promises: from a value, or from a task run at once on the calling thread.
 */
public class OPDeferred {

    public interface Task<D> {
        D call() throws Exception;
    }

    public interface VoidTask {
        void run() throws Exception;
    }

    public static <D, F extends Exception> OPPromise<D, F> when(D result) {
        OPPromise<D, F> promise = new OPPromise<>();
        promise.resolve(result);
        return promise;
    }

    @SuppressWarnings("unchecked")
    public static <D, F extends Exception> OPPromise<D, F> when(Task<D> task) {
        OPPromise<D, F> promise = new OPPromise<>();
        try {
            promise.resolve(task.call());
        } catch (Exception e) {
            // The cast is unchecked. Any exception the task throws is passed on as F, whatever F
            // the caller picked.
            promise.reject((F) e);
        }
        return promise;
    }

    @SuppressWarnings("unchecked")
    public static <F extends Exception> OPPromise<Void, F> when(VoidTask task) {
        OPPromise<Void, F> promise = new OPPromise<>();
        try {
            task.run();
            // A void task resolves with null once run returns normally.
            promise.resolve(null);
        } catch (Exception e) {
            promise.reject((F) e);
        }
        return promise;
    }
}
