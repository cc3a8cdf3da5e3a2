package com.evvario.rootcheck;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/**
 * The host's part, for the tests and the launcher: the main looper's clock moves only when told,
 * while background threads and the stub server work in real time.
 */
final class Host {

    private Host() {
    }

    /** Runs the main looper's due tasks until the condition holds; about 10 s at most. */
    static void waitFor(BooleanSupplier condition) {
        for (int wait = 0; !condition.getAsBoolean(); wait++) {
            assertTrue("timed out", wait < 1000);
            LockSupport.parkNanos(10000000);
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
