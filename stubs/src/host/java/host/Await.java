package host;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * For tests of code that answers on the main thread after background work: runs the main looper
 * until the value is there.
 */
public final class Await {
	private Await() {
	}

	/** The first non-null value, polling up to 15 s; fails after that. */
	public static <T> T value(Supplier<T> value) {
		return poll(value, 15000);
	}

	/** Returns once the condition holds, polling up to 10 s; fails after that. */
	public static void until(BooleanSupplier condition) {
		poll(() -> condition.getAsBoolean() ? Boolean.TRUE : null, 10000);
	}

	private static <T> T poll(Supplier<T> value, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			T result = value.get();
			if (result != null) {
				return result;
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}
		throw new AssertionError("no answer within " + millis / 1000 + " s");
	}
}
