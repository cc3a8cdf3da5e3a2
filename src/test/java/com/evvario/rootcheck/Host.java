package com.evvario.rootcheck;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's part, for the tests and the launcher: the main looper's clock moves only when told,
 * while background threads and the stub server work in real time.
 */
final class Host {

    private Host() {
    }

    /** Runs the main looper's due tasks until the condition holds; 10 s of real time at most. */
    static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Moves the main looper's clock on, running what falls due. */
    static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** How many lines the tag has logged that hold the text. */
    static long logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().filter(log -> String.valueOf(log.msg).contains(text)).count();
    }
}
