/*
 * Turns a message with colour markers into coloured text runs placed side by side, shows it for a
 * set time and draws it through GLRenderer. setText parses the runs and lays them out using the
 * chat box's text widths. update counts the time down and hides the box, and draw renders only
 * while the box is visible.
 */
package Game;

import java.util.StringTokenizer;

public class MessageBox {

	String[] texts;
	int[] offsets;
	Color2[] colors;
	int width;
	int timeLeft;
	boolean visible;

	ChatBox chat;

	/**
	 * Shared by all boxes: setText falls back to it for text with no leading marker and then sets
	 * it to the last run's colour.
	 */
	protected static Color2 defaultColor;

	public MessageBox(ChatBox cb) {
		chat = cb;
		width = 0;
		timeLeft = 0;
		visible = false;
	}

	public final void setText(String t, int time, MessageBox oldMsg) {
		if (!t.startsWith("}")) {
			t = Global.formatColor(defaultColor) + t;
		}
		// Splitting on } gives colour and text tokens in turn, so }255,0,0}Hi}0,255,0}there yields
		// two runs; an unpaired trailing token is dropped by the division by 2.
		StringTokenizer st = new StringTokenizer(t, "}");
		int length = st.countTokens() / 2;
		texts = new String[length];
		offsets = new int[length];
		colors = new Color2[length];
		int current = 0;
		while (current < length) {
			StringTokenizer t2 = new StringTokenizer(st.nextToken(), ",");
			// A colour token must hold three comma-separated integers, or parseInt throws.
			colors[current] = new Color2(Integer.parseInt(t2.nextToken()), Integer.parseInt(t2.nextToken()), Integer.parseInt(t2.nextToken()));
			texts[current] = st.nextToken();
			if (current == 0) {
				// Runs start 35 units right of x, and each later run starts where the previous
				// one's measured width ends. With widths 20 and 30 the offsets are 35 and 55, and
				// width is 50.
				offsets[current] = 35;
			} else {
				offsets[current] = offsets[current - 1] + chat.measureWidth(texts[current - 1]);
			}
			current++;
		}
		// Static, so the last colour carries over into the next message without a marker. Text
		// with no colour and text pair keeps the colour and shows nothing.
		if (length > 0) {
			defaultColor = colors[length - 1];
			width = offsets[current - 1] + chat.measureWidth(texts[current - 1]) - 35;
		} else {
			width = 0;
		}
		timeLeft = time;
		visible = true;
	}

	public final void update(int elapsedTime) {
		if (visible) {
			timeLeft -= elapsedTime;
			// The box stays visible until the time drops below 0, so a time of 0 still shows until
			// the next update with elapsed time.
			if (timeLeft < 0) {
				visible = false;
			}
		}
	}

	private final void drawTexts(GLRenderer graphics, int x, int y) {
		// Text is drawn 16 units below the given y.
		y += 16;
		graphics.setFont("messageFont");
		for (int i = 0; i < texts.length; i++) {
			int xp = x + offsets[i];
			graphics.setColor(colors[i]);
			graphics.drawTextAtXY(texts[i], xp, y);
		}
	}

	public final void draw(GLRenderer graphics, int x, int y) {
		if (visible) {
			drawTexts(graphics, x, y);
		}
	}

	public final void copyFrom(MessageBox o) {
		// The arrays are shared with the other box, not copied, and chat keeps its own value.
		texts = o.texts;
		offsets = o.offsets;
		colors = o.colors;
		width = o.width;
		timeLeft = o.timeLeft;
		visible = o.visible;
	}
}
