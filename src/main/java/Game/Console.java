/*
 * Keeps a scrollable in-game console: typed keys pass through a hidden text field into an input
 * line, and Enter hands that line to process. process echoes the line, stores it in a recall
 * history, and then either prints the chat or kill log or passes the line to the Engine listener.
 * print pushes text into a fixed array of output lines, newest at index 0, and also copies it to
 * the listener's chat box while the console is hidden. render draws the input line at the bottom,
 * the output above it from scrollOffset, and a scroll thumb. The static shown flag is shared by
 * every instance.
 */
package Game;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JTextField;

public class Console {
	/**
	 * Static, so show or hide on any instance changes it for all; print reads it to decide whether
	 * text also goes to the chat box.
	 */
	public static boolean shown;
	/**
	 * Capped at 20 entries by addChat and addKill, oldest dropped first; process prints at most
	 * these 20.
	 */
	private ArrayList chatHistory = new ArrayList(20);
	private ArrayList killHistory = new ArrayList(20);
	/**
	 * Recalled commands, newest at index 0; historyCount is how many slots are filled.
	 */
	private String[] history;
	private int historyCount;
	/**
	 * -1 means the live input line, 0 to historyCount-1 a recalled command, and historyCount the
	 * empty 'end' position that follows the oldest one.
	 */
	private int historyIndex;
	/**
	 * Newest line at index 0; render draws upward from scrollOffset, so index 0 sits just above
	 * the input line.
	 */
	private String[] outputLines;
	private String inputLine;
	private int scrollOffset;
	/**
	 * One page is 15 lines, so scrolling stops once the oldest slot reaches the top; 100 slots
	 * give a limit of 85.
	 */
	private int maxScroll;
	private JTextField inputField;
	private String font;
	private boolean dirty;
	private Engine listener;
	public static final int size = 104;
	public int originX;
	public int originY;
	public int width;
	public int height;
	public Color2 background;
	public Color2 trackColor = new Color2(150, 150, 150, 105);
	public Color2 thumbColor = new Color2(0, 0, 255);

	public Console(Engine listener, int historySize, int outputSize,
			String font) {
		setListener(listener);
		this.history = new String[historySize];
		this.historyCount = 0;
		this.historyIndex = -1;
		this.outputLines = new String[outputSize];
		this.scrollOffset = 0;
		this.maxScroll = this.outputLines.length - 15;
		this.font = font;
		this.inputField = new JTextField();
		this.inputLine = "";
		print(".-----------------------------------------------------------.");
		print("| Type 'chat' to view recent chat history.                  |");
		print("| Type 'kill' to view recent kill history.                  |");
		print("| Type 'help' to request a list of server commands.         |");
		print("| Use the left and right arrows to recall previous commands.|");
		print("| Use the up and down arrows, or page_up and page_down, to  |");
		print("|    review previous output.                                |");
		print("'-----------------------------------------------------------'");
		this.dirty = true;
	}

	public final void setListener(Engine listener) {
		this.listener = listener;
	}

	public final void show() {
		this.scrollOffset = 0;
		this.historyIndex = -1;
		shown = true;
	}

	public final void hide() {
		shown = false;
	}

	/**
	 * Typing on a recalled command first copies it into the field, so the key edits that text.
	 * Typing at the 'end' position just returns to the live field, which keeps its old text. The
	 * result then goes through ChatBox.truncate with the 104 limit.
	 */
	public final void handleTyped(KeyEvent event) {
		if (this.historyIndex == this.historyCount)
			this.historyIndex = -1;
		else if (this.historyIndex > -1) {
			this.inputField.setText(this.history[this.historyIndex]);
			this.historyIndex = -1;
		}
		this.inputField.dispatchEvent(event);
		this.inputField.setText(ChatBox.truncate(this.inputField
				.getText(), size));
		this.inputLine = this.inputField.getText();
		this.dirty = true;
	}

	/**
	 * Left walks to older commands and Right to newer, wrapping through 'end': from -1, Left gives
	 * 0, 1, ..., historyCount, then -1 again, and Right runs the reverse. Enter sends whatever
	 * currentInput shows, so a recalled command can be resent unedited; empty input is ignored.
	 */
	public final void handleKey(int key) {
		if (key == KeyEvent.VK_ENTER
				&& currentInput().length() > 0) {
			process(currentInput());
			this.inputField.setText("");
			this.inputLine = "";
			this.historyIndex = -1;
			this.dirty = true;
		} else if (key == KeyEvent.VK_UP)
			scroll(1);
		else if (key == KeyEvent.VK_DOWN)
			scroll(-1);
		else if (key == KeyEvent.VK_PAGE_UP)
			scroll(15);
		else if (key == KeyEvent.VK_PAGE_DOWN)
			scroll(-15);
		else if (key == KeyEvent.VK_LEFT
				&& this.historyIndex == this.historyCount)
			this.historyIndex = -1;
		else if (key == KeyEvent.VK_LEFT
				&& this.historyIndex < this.historyCount)
			this.historyIndex++;
		else if (key == KeyEvent.VK_RIGHT
				&& this.historyIndex == -1)
			this.historyIndex = this.historyCount;
		else if (key == KeyEvent.VK_RIGHT
				&& this.historyIndex > -1)
			this.historyIndex--;
	}

	/**
	 * A leading slash is stripped first, so '/chat' and 'chat' act alike. The tests are prefix
	 * tests, so any input starting with 'chat' or 'kill' shows that log instead of reaching the
	 * listener.
	 */
	public final void process(String s) {
		if (s.startsWith("/"))
			s = s.substring(1, s.length());
		addCommand(s);
		print(s);
		if (s.startsWith("chat")) {
			print("    Chat History (see user.log for full [chat] logs)");
			print("--------------------------------------------------------");
			// Starts 20 entries from the end or at 0; with 7 stored the loop prints indices 0 to
			// 6.
			for (int index = Math.max(0, this.chatHistory
					.size()
					- 20); index < this.chatHistory.size(); index++)
				print("* " + (String) this.chatHistory.get(index));
			print("--------------------------------------------------------");
		} else if (s.startsWith("kill")) {
			print("    Kill History (see user.log for full [kill] logs)");
			print("--------------------------------------------------------");
			for (int index = Math.max(0, this.killHistory
					.size()
					- 20); index < this.killHistory.size(); index++)
				print("* " + (String) this.killHistory.get(index));
			print("--------------------------------------------------------");
		} else if (this.listener != null)
			this.listener.handleCommand(s);
	}

	public final void addChat(String s) {
		if (this.chatHistory.size() == 20)
			this.chatHistory.remove(0);
		this.chatHistory.add(s);
	}

	public final void addKill(String s) {
		if (this.killHistory.size() == 20)
			this.killHistory.remove(0);
		this.killHistory.add(s);
	}

	/**
	 * Moves every entry one slot older and puts s at 0, so once the array is full the oldest entry
	 * falls off. With length 3 holding [c, b, a], adding d gives [d, c, b] and historyCount stays
	 * 3.
	 */
	public final void addCommand(String s) {
		this.historyCount = Math
				.min(this.historyCount + 1,
						this.history.length);
		for (int index = this.historyCount - 1; index >= 1; index--)
			this.history[index] = this.history[index
					- 1];
		this.history[0] = s;
	}

	/**
	 * Text is split on newlines, and StringTokenizer drops empty lines. Any scroll is undone first
	 * so the new text is in view.
	 */
	public final void print(String s) {
		if (this.listener != null)
			s = this.listener.filterChat(s);
		StringTokenizer tokenizer = new StringTokenizer(s, "\n");
		int lineCount = tokenizer.countTokens();
		if (this.scrollOffset != 0)
			scroll(-this.scrollOffset);
		// Existing lines move lineCount slots older, then tokens fill slots lineCount-1 down to 0.
		// For the two lines a then b, a lands at 1 and b at 0, so a is drawn above b.
		for (int i = this.outputLines.length
				- 1; i >= lineCount; i--)
			this.outputLines[i] = this.outputLines[i
					- lineCount];
		for (; tokenizer.hasMoreTokens(); lineCount--)
			this.outputLines[lineCount - 1] = tokenizer
					.nextToken();
		if (!shown && this.listener != null && this.listener.chat != null) {
			String[] strings = ChatBox.splitLines(s);
			for (int i = 0; i < strings.length; i++)
				this.listener.chat
						.addMessage(strings[i]);
		}
		this.dirty = true;
	}

	/**
	 * Follows the three historyIndex states: live text, empty at 'end', or the recalled entry.
	 */
	public final String currentInput() {
		if (this.historyIndex == -1)
			return this.inputLine;
		if (this.historyIndex == this.historyCount)
			return "";
		return this.history[this.historyIndex];
	}

	public final void render(GLRenderer renderer) {
		renderer.pushResetTranslate(this.originX, this.originY);
		renderer.setFont(this.font);
		int fontHeight = renderer.getFontHeight();
		renderer.setColor(this.background);
		renderer
				.drawQuad(0, 0, this.width,
						this.height);
		renderer.setColor(Color2.BORDER);
		renderer.drawRect(0, 0,
				this.width, this.height);
		int textX = 25;
		int textY = this.height
				- 5 - fontHeight;
		int lineHeight = fontHeight + 2;
		renderer.setColor(Color2.TEXT);
		String string;
		// The prefix shows the history position, 1-based: index 0 shows '1] ', the end position
		// 'end] ', and live input just '] '.
		if (this.historyIndex == -1)
			string = "";
		else if (this.historyIndex == this.historyCount)
			string = "end";
		else
			string = String.valueOf(this.historyIndex
					+ 1);
		renderer.drawTextAtXY(string + "] " + maskRcon(currentInput()), textX,
				textY);
		textY -= 5;
		// Stops at the first empty slot or once the next line would reach the top edge.
		for (int k = this.scrollOffset; k < this.outputLines.length
				&& this.outputLines[k] != null
				&& textY > 0; k++) {
			textY -= lineHeight;
			renderer.setColor(Color2.TEXT);
			renderer.drawTextAtXY(maskRcon(this.outputLines[k]), textX,
					textY);
		}
		int barX = 7;
		int barY = 15;
		int barWidth = 11;
		int barHeight = this.height - barY * 2;
		renderer.setColor(this.trackColor);
		renderer.drawQuad(barX, barY, barWidth, barHeight);
		// The thumb is an 11 by 11 square on the track. With height 300 the track is 270 tall, so
		// the thumb top moves from 274 at offset 0 to 15 at maxScroll.
		int thumbWidth = barWidth;
		int thumbHeight = thumbWidth;
		// thumb sits at the bottom when not scrolled and rises with the offset
		barY = barY + barHeight - thumbWidth
				- (barHeight - thumbWidth) * this.scrollOffset
				/ this.maxScroll;
		renderer.setColor(this.thumbColor);
		renderer.drawQuad(barX, barY, thumbWidth, thumbHeight);
		renderer.popMatrix();
	}

	/**
	 * Clamps to 0..maxScroll, so Up and Page Up stop at the oldest page and Down and Page Down at
	 * the newest.
	 */
	private void scroll(int delta) {
		this.scrollOffset = Math.max(0, Math.min(
				this.scrollOffset + delta, this.maxScroll));
	}

	/**
	 * Masks only what is drawn: every character after 'rcon ' becomes '*', so 'rcon abc' shows as
	 * 'rcon ***', while history and output keep the plain text.
	 */
	public final String maskRcon(String s) {
		if (s.startsWith("rcon ")) {
			int length = s.length();
			StringBuffer stringbuffer = new StringBuffer("rcon ");
			for (int i = stringbuffer.length(); i < length; i++)
				stringbuffer.append("*");
			s = stringbuffer.toString();
		}
		return s;
	}
}
