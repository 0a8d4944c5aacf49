/*
 * Tests ContinueWithTask, a completion listener that runs a ResultFunction on an executor and
 * completes a second SettableTask with the outcome. It checks that the function's value becomes
 * the continuation's result. It checks that a thrown exception becomes its exception, with a
 * TaskExecutionException replaced by its cause when that cause is an Exception. One wrapping an
 * Error is kept as it is. It also checks that a canceled source cancels the continuation without
 * running the function.
 */
package app.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.functions.ResultFunction;

import org.junit.Test;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ContinueWithTaskTest {

    private static <T> SettableTask<String> continueWith(SettableTask<T> source,
                                                        ResultFunction<T, String> function) {
        SettableTask<String> next = new SettableTask<>();
        // Runnable::run runs the function on the completing thread, so the continuation is already
        // complete when setResult on the source returns.
        source.listeners.add(new ContinueWithTask<>(Runnable::run, function, next));
        return next;
    }

    @SuppressWarnings("unchecked")
    @Test
    public void continuationGetsTheFunctionsResultOnTheExecutor() throws InterruptedException {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        SettableTask<Integer> source = new SettableTask<>();
        SettableTask<String> next = new SettableTask<>();
        source.listeners.add(new ContinueWithTask<Integer, String>(executor,
                task -> "size " + ((SettableTask<Integer>) task).result, next));
        // Nothing runs before the source completes.
        assertFalse(next.complete);
        source.setResult(42);
        // shutdown followed by awaitTermination waits until the queued continuation has run, so
        // next can be read safely afterwards.
        executor.shutdown();
        assertTrue(executor.awaitTermination(10, TimeUnit.SECONDS));
        assertTrue(next.complete);
        assertEquals("size 42", next.result);
    }

    @Test
    public void functionFailuresBecomeTheContinuationsException() {
        SettableTask<Integer> source = new SettableTask<>();
        IOException cause = new IOException("disk");
        SettableTask<String> unwrapped = continueWith(source, task -> {
            throw new TaskExecutionException(cause);
        });
        TaskExecutionException wrapsError = new TaskExecutionException(new AssertionError());
        SettableTask<String> wrapped = continueWith(source, task -> {
            throw wrapsError;
        });
        IllegalStateException plain = new IllegalStateException();
        SettableTask<String> thrown = continueWith(source, task -> {
            throw plain;
        });
        // All three continuations wait on source, so this one setResult runs each of their
        // functions.
        source.setResult(1);
        assertSame(cause, unwrapped.exception);
        assertSame(wrapsError, wrapped.exception);
        assertSame(plain, thrown.exception);
        assertNull(thrown.result);
    }

    @Test
    public void cancellationPassesOnWithoutRunningTheFunction() {
        SettableTask<Integer> source = new SettableTask<>();
        boolean[] ran = {false};
        SettableTask<String> next = continueWith(source, task -> {
            ran[0] = true;
            return "ran";
        });
        // SettableTask has no cancel method, so the test completes source as canceled by hand,
        // under its lock as setResult would. flush then notifies the waiting continuation.
        synchronized (source.lock) {
            source.complete = true;
            source.canceled = true;
        }
        source.listeners.flush(source);
        assertTrue(next.complete);
        assertTrue(next.canceled);
        assertFalse(ran[0]);
        // next is already complete, so this later result is ignored and result stays null.
        next.setResult("late");
        assertNull(next.result);
    }
}
