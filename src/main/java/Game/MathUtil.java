/*
 * Provides degree-based trigonometry from sine and cosine tables with one-degree steps, along with
 * angle normalisation, integer distance helpers and random numbers. Random numbers come from one
 * shared Random or from a caller's own Random. Table lookups truncate fractional degrees and wrap
 * the angle into 0 to 359 before indexing.
 */
package Game;

import java.util.Random;

public final class MathUtil {

	public static final float DEG_TO_RAD;
	public static final double RAD_TO_DEG;
	static float[] cosTable;
	static float[] sinTable;
	static float[] atanTable;
	static final Random random;

	static {
		DEG_TO_RAD = 0.01745328F;
		RAD_TO_DEG = 57.29582275987235;
		cosTable = new float[360];
		sinTable = new float[360];
		atanTable = new float[400];
		for (int i = 0; i < 360; i++) {
			double d = (double) DEG_TO_RAD * i;
			cosTable[i] = (float)Math.cos(d);
			sinTable[i] = (float)Math.sin(d);
		}
		// atanTable holds atan((i - 200) * 0.1), so index 0 is atan(-20) and index 399 is
		// atan(19.9).
		int k = atanTable.length / 2;
		for (int i = 0; i < atanTable.length; i++) {
			atanTable[i] = (float)Math.atan((i - k) * 0.1);
		}
		random = new Random();
	}

	public static final float cosDeg(double d) {
		// The cast truncates toward zero, so 45.9 uses 45 and -0.5 uses 0.
		return cosDeg((int)d);
	}

	public static final float cosDeg(int i) {
		// Wraps in steps of 360; 725 becomes 5 and -30 becomes 330.
		while (i >= 360) {
			i -= 360;
		}
		while (i < 0) {
			i += 360;
		}
		return cosTable[i];
	}

	public static final float sinDeg(double d) {
		return sinDeg((int)d);
	}

	public static final float sinDeg(int i) {
		while (i >= 360) {
			i -= 360;
		}
		while (i < 0) {
			i += 360;
		}
		return sinTable[i];
	}

	public static final int normalizeDeg(int i) {
		while (i >= 360) {
			i -= 360;
		}
		while (i < 0) {
			i += 360;
		}
		return i;
	}

	public static final double normalizeDegDouble(double i) {
		while (i >= 360D) {
			i -= 360D;
		}
		while (i < 0D) {
			i += 360D;
		}
		return i;
	}

	public static final int wrapAngle(int i) {
		// The result lies in -180 to 180 with both ends kept: 190 becomes -170, and 180 stays 180.
		while (i > 180) {
			i -= 360;
		}
		while (i < -180) {
			i += 360;
		}
		return i;
	}

	public static final double atan2Deg(double dx, double dy) {
		// Arguments are x then y, the reverse of Math.atan2's order; the result is in degrees from
		// -180 to 180.
		return Math.atan2(dy, dx) * RAD_TO_DEG;
	}

	public static final double angleDeg(int dx, int dy) {
		return atan2Deg(dx, dy);
	}

	public static final float vectorLength(int x, int y) {
		// The squares are computed in int before widening, so x*x + y*y must fit in an int.
		return (float)Math.sqrt(x * x + y * y);
	}

	public static final float distance(int x1, int y1, int x2, int y2) {
		return (float)Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
	}

	public static final int distanceSquared(int x1, int y1, int x2, int y2) {
		return (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
	}

	/** Returns a number between 0 and to-1. */
	public static final int randomInt(int to) {
		// to must be positive, since Random.nextInt throws otherwise.
		return random.nextInt(to);
	}

	public static final int randomInt(Random r, int to) {
		return r.nextInt(to);
	}

	/** Returns a number between 0f and maxValue. */
	public static final float randomFloat(float maxValue) {
		// nextFloat is below 1, so maxValue itself is never returned.
		return random.nextFloat() * maxValue;
	}

	public static final float randomFloat(Random r, float maxValue) {
		return r.nextFloat() * maxValue;
	}

	public static final double randomDouble(double maxValue) {
		return random.nextDouble() * maxValue;
	}

	public static final double randomDouble(Random r, double maxValue) {
		return r.nextDouble() * maxValue;
	}
}
