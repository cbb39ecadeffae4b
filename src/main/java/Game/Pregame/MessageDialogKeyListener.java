/*
 * Enter, Escape or Space hides the message dialog. It then closes the whole browser when an
 * auto-connect address is set, or else returns focus to the server table.
 */
package Game.Pregame;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class MessageDialogKeyListener extends KeyAdapter {
	MessageDialogKeyListener(final MessageDialog dialog) {
		this.dialog = dialog;
	}

	public final void keyPressed(final KeyEvent e) {
		switch (e.getKeyCode()) {
		case KeyEvent.VK_ENTER:
		case KeyEvent.VK_ESCAPE:
		case KeyEvent.VK_SPACE:
			dialog.hide();
			if (MessageDialog.getOwner(dialog).getAutoConnectAddress() != null) {
				MessageDialog.getOwner(dialog).closeBrowser();
			} else {
				ServerBrowser.getServerTable(MessageDialog.getOwner(dialog))
						.requestFocus();
			}
			break;
		}
	}

	private final MessageDialog dialog;
}
