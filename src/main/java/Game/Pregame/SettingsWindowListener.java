/*
 * Moves focus to Cancel when the settings dialog opens and back to the browser when it closes.
 * Closing the window from its frame saves the fields, as Apply does.
 */
package Game.Pregame;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class SettingsWindowListener extends WindowAdapter {
	SettingsWindowListener(final SettingsDialog parent) {
		this.parent = parent;
	}

	public final void windowOpened(final WindowEvent e) {
		parent.cancelButton.requestFocus();
	}

	public final void windowClosed(final WindowEvent e) {
		SettingsDialog.getFrame(parent).requestFocus();
	}

	public final void windowClosing(final WindowEvent e) {
		parent.saveSettings();
	}

	private final SettingsDialog parent;
}
