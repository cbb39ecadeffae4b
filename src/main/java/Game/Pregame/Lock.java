/*
 * Table cell value for a locked flag: it shows no text and turns the background red when locked.
 */
package Game.Pregame;

import java.awt.Color;

public class Lock implements Comparable {
	public Lock(final boolean locked) {
		this.locked = locked;
	}

	public final String toString() {
		return "";
	}

	public final Color colorFor(final Color c) {
		return locked ? Color.red : c;
	}

	public final int compareTo(final Object o) {
		final Lock a = (Lock) o;
		if (a.locked == locked) {
			return 0;
		} else if (!a.locked) {
			// Here this entry is locked and the other is not, so locked compares as less than
			// unlocked.
			return -1;
		}
		return 1;
	}

	boolean locked;
}
