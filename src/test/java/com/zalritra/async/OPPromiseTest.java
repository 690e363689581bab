/*
 * Two tests build chains from an already resolved OPDeferred.when(2). Whatever reaches then or
 * error is recorded in seen, and settle() pumps the main looper until something arrives.
 */
package com.zalritra.async;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The promise contract ExpenseService, ShipmentEvent/ExceptionService, ReportProblemActivity and XmppChatUtil rest on. */
@RunWith(RobolectricTestRunner.class)
public class OPPromiseTest {

    /**
     * Each chain should put exactly one entry here: the final value or the error. Its size
     * therefore shows the other branch did not fire.
     */
    private final List<Object> seen = new ArrayList<>();

    private void settle() throws InterruptedException {
        // This runs up to 100 rounds of 10 ms looper time plus 10 ms of real sleep, about 2 s in
        // all. That gives the background thread time to finish. It stops early once seen has an
        // entry.
        for (int i = 0; i < 100 && seen.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    @Test
    public void eachStepGetsThePreviousResultAndAReturnedPromiseIsFollowed() throws Exception {
        OPPromise<Integer, Exception> chain = OPDeferred.when(2);
        // Worked: 2 + 1 = 3, then the async step multiplies params[0] by 10, giving 30. The
        // promise it returns is followed, not passed on as the value.
        chain.<Integer>thenReturn(value -> value + 1)
                .<Integer>thenReturn(value -> OPAsync.<Integer>async(params -> (Integer) params[0] * 10).execute(value))
                .then(seen::add)
                .error(seen::add);
        settle();

        assertEquals(1, seen.size());
        assertEquals(30, seen.get(0));
    }

    @Test
    public void anExceptionInAStepSkipsTheRestAndRejects() throws Exception {
        IllegalStateException failure = new IllegalStateException("status 500");
        OPPromise<Integer, Exception> chain = OPDeferred.when(2);
        // The first step throws, so the second step's marker must never appear. The same exception
        // object must reach error.
        chain.<Integer>thenReturn(value -> {
            throw failure;
        }).<Integer>thenReturn(value -> {
            seen.add("second step ran");
            return value;
        }).then(seen::add).error(seen::add);
        settle();

        assertEquals(1, seen.size());
        assertEquals(failure, seen.get(0));
    }
}
