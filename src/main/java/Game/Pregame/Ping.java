/*
 * Table cell value holding a ping time in milliseconds, shown as the bare number in black.
 */
package Game.Pregame;

import java.awt.Color;

public class Ping implements Comparable {
	public Ping(final int pingTime) {
		millis = pingTime;
	}

	public final String toString() {
		return String.valueOf(millis);
	}

	public final Color getColor() {
		return Color.black;
	}

	public final int compareTo(final Object o) {
		final Ping p = (Ping) o;
		if (millis == p.millis) {
			return 0;
		} else if (millis > p.millis) {
			return -1;
		}
		return 1;
	}

	long sentAt;
	int millis;
}
