package sun.misc;

/**
 * Compile-time stand-in for the JDK-internal sun.misc.Perf, which JDK 9 and later no
 * longer offer. It lets timing.HighResTimer compile with release 8; at run time the
 * JDK's own sun.misc package is searched first, and HighResTimer falls back to the
 * system clock when the class is absent there.
 */
public final class Perf {
	private static final Perf instance = new Perf();

	public static Perf getPerf() {
		return instance;
	}

	public long highResFrequency() {
		return 1000000000L;
	}

	public long highResCounter() {
		return System.nanoTime();
	}
}
