package Game.Pregame;

import Game.GameConfig;

import java.awt.Color;
import java.awt.Font;

public class Map implements Comparable {
	public Map(final String mapName, final long crc) {
		name = mapName;
		// findLevel must run first, because source is read from whatever source it recorded.
		GameConfig.findLevel(mapName, crc);
		source = GameConfig.getLastSource();
	}

	public final String toString() {
		return "  " + name;
	}

	public final Color getColor() {
		// source indexes colors, so only values 0 to 3 are valid.
		return colors[source];
	}

	public final Font applyStyle(final Font font) {
		if (source == GameConfig.SOURCE_PRESET) {
			return font.deriveFont(Font.BOLD);
		}
		return font;
	}

	public final int compareTo(final Object o) {
		final Map mo = (Map) o;
		// Case-sensitive ordering by name.
		return name.compareTo(mo.name);
	}

	int source;
	String name;

	static final Color[] colors = { new Color(0, 135, 0), new Color(0, 55, 128),
			new Color(115, 0, 128), new Color(200, 0, 0) };
}
