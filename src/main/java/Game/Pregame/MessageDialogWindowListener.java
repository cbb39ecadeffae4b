/*
 * Moves focus to the message dialog's Cancel button when it opens, and back to the owning browser
 * when it closes.
 */
package Game.Pregame;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class MessageDialogWindowListener extends WindowAdapter {
	MessageDialogWindowListener(final MessageDialog parent) {
		this.parent = parent;
	}

	public final void windowOpened(final WindowEvent e) {
		parent.cancelButton.requestFocus();
	}

	public final void windowClosed(final WindowEvent e) {
		MessageDialog.getOwner(parent).requestFocus();
	}

	private final MessageDialog parent;
}
