/*
 * Handles the settings dialog's three buttons by comparing the event source: Apply saves then
 * hides, Cancel only hides, and Assign Keys opens the key-binding editor.
 */
package Game.Pregame;

import Game.Global;
import Game.PlayerController;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SettingsActionListener implements ActionListener {
	SettingsActionListener(final SettingsDialog parentDialog) {
		this.parentDialog = parentDialog;
	}

	public final void actionPerformed(final ActionEvent e) {
		final Object source = e.getSource();
		if (source == parentDialog.applyButton) {
			parentDialog.saveSettings();
			parentDialog.hide();
		} else if (source == parentDialog.cancelButton) {
			parentDialog.hide();
		} else if (source == parentDialog.assignKeysButton) {
			// KeyBindingsDialog is modal, so show() blocks until it closes; it starts from the
			// stored keybindings string.
			new KeyBindingsDialog(parentDialog, 640, 480, new Font(
					"Arial", Font.PLAIN, 16), PlayerController.bindingNames,
					Global.getString("keybindings"))
					.show();
		}
	}

	private final SettingsDialog parentDialog;
}
