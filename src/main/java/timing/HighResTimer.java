package timing;

import sun.misc.Perf;

/** Utility class for getting timing information */
public final class HighResTimer {
	/** Flag indicating whether the perf clock is available */
	static boolean perfAvailable; 
	
	/** Internal reference to our performance clock */
	static Perf perf;
	
	/** Access frequency of the performance clock */
	static double frequency;

	// Static initializer - run once to test performance clock
	// availability, then save the frequency for later use.
	static {
		// Any Throwable, including a linkage error when sun.misc.Perf is absent, falls back to the
		// system clock instead of failing class initialization.
		try {
			perf      = Perf.getPerf();
			frequency = perf.highResFrequency();
			perfAvailable = true;
		} catch (Throwable e) {
			System.out.println("[WARNING] Failed to load high-res timer, falling back to java time...");
			perfAvailable = false;
		}
	}
	
	/**
	 * Returns the current time in milliseconds.
	 * @return time in milliseconds
	 */
	public static final double elapsedMillis() {
		if (perfAvailable) {
			// Ticks divided by ticks per second, times 1000. The two branches have different
			// origins, so only differences between calls are meaningful.
			return (perf.highResCounter() * 1000.0) / frequency;
		} else {
			return System.currentTimeMillis();
		}
	}
}
