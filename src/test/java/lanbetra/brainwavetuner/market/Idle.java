/*
 * Drains Robolectric's main looper, once or repeatedly for up to ten seconds until a condition
 * holds, so work posted from app threads runs on the test thread.
 */
package lanbetra.brainwavetuner.market;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until what the app's timer threads post has come true. */
final class Idle {
	private Idle() {
	}

	static void now() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			now();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				// A short pause gives background threads time to post their next work.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
