package Game.Pregame;

import java.awt.Frame;

import javax.swing.JDialog;

/**
 * Dialog displayed when a client is attempting to connect to a server.
 */
class ConnectingDialog extends JDialog {

	/** Reference to the server browser that owns this dialog. */
	private final ServerBrowser owner;

	/**
	 * Creates a connection attempt dialog window.
	 *
	 * @param owner a reference to the server browser that owns this dialog
	 * @param parent the parent frame for this dialog
	 * @param title  the dialog title
	 * @param modal  true to prevent other window interaction while the dialog is open
	 */
	public ConnectingDialog(ServerBrowser owner, Frame parent, String title, boolean modal) {
		// The superclass call must come first; it ties the dialog to the parent frame and, when
		// modal is true, blocks input to other windows while shown.
		super(parent, title, modal);
		this.owner = owner;
	}

	/** Sets the lines to display; does nothing in this class. */
	public void setLines(Object[] lines) {
	}
}
