/*
 * Just before its window closes, calls closeBrowser on the owning ServerBrowser.
 */
package Game.Pregame;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogCloseListener extends WindowAdapter {
	DialogCloseListener(final ServerBrowser parent) {
		this.parent = parent;
	}

	public final void windowClosing(final WindowEvent e) {
		parent.closeBrowser();
	}

	private final ServerBrowser parent;
}
