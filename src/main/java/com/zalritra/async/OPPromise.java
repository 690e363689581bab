package com.zalritra.async;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of a task that may not be done yet: resolved with a value or rejected with an exception.
 * Callbacks run on the thread that settles the promise (the main thread for OPAsync and OPHttpRequest),
 * or at once when the promise is already settled.
 */
public class OPPromise<D, F extends Exception> {

    public interface DoneCallback<D> {
        void onDone(D result);
    }

    public interface FailCallback<F extends Exception> {
        void onFail(F e);
    }

    /** A step of a chain: returns a value, or a promise whose outcome the chain follows. */
    public interface Step<D, R> {
        R apply(D result) throws Exception;
    }

    private boolean resolved;
    private boolean rejected;
    private D result;
    private F error;
    private final List<DoneCallback<? super D>> doneCallbacks = new ArrayList<>();
    private final List<FailCallback<? super F>> failCallbacks = new ArrayList<>();

    public synchronized OPPromise<D, F> then(DoneCallback<? super D> callback) {
        if (resolved) {
            callback.onDone(result);
        } else if (!rejected) {
            doneCallbacks.add(callback);
        }
        return this;
    }

    public synchronized OPPromise<D, F> error(FailCallback<? super F> callback) {
        if (rejected) {
            callback.onFail(error);
        } else if (!resolved) {
            failCallbacks.add(callback);
        }
        return this;
    }

    /**
     * Runs the step with the result and settles the returned promise with what the step returns
     * (or with the outcome of the promise it returns); an exception thrown by the step, or a
     * rejection of this promise, rejects the returned promise.
     */
    @SuppressWarnings("unchecked")
    public <R> OPPromise<R, F> thenReturn(final Step<? super D, ?> step) {
        final OPPromise<R, F> next = new OPPromise<>();
        then(result -> {
            try {
                next.follow(step.apply(result));
            } catch (Exception e) {
                next.reject((F) e);
            }
        });
        error(next::reject);
        return next;
    }

    @SuppressWarnings("unchecked")
    private void follow(Object value) {
        if (value instanceof OPPromise) {
            ((OPPromise<D, F>) value).then(this::resolve).error(this::reject);
        } else {
            resolve((D) value);
        }
    }

    synchronized void resolve(D result) {
        if (resolved || rejected) return;
        resolved = true;
        this.result = result;
        for (DoneCallback<? super D> callback : doneCallbacks) {
            callback.onDone(result);
        }
        doneCallbacks.clear();
        failCallbacks.clear();
    }

    synchronized void reject(F error) {
        if (resolved || rejected) return;
        rejected = true;
        this.error = error;
        for (FailCallback<? super F> callback : failCallbacks) {
            callback.onFail(error);
        }
        doneCallbacks.clear();
        failCallbacks.clear();
    }
}
