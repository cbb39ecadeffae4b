/*
 * A fixed-size dialog showing one line of text above a Cancel button wired to the caller's
 * listener. One shared key listener on the content pane, the label and the button lets Enter,
 * Escape or Space dismiss it. The window listener moves focus to Cancel on open and back to the
 * browser on close.
 */
package Game.Pregame;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

class MessageDialog extends ConnectingDialog {
	MessageDialog(final ServerBrowser parent, final Frame owner,
			final String title, final boolean modal,
			final ActionListener cancelHandler) {
		super(parent, owner, title, modal);
		this.parent = parent;

		cancelAction = cancelHandler;
		messageLabel = new JLabel("", SwingConstants.CENTER);
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(cancelAction);
		this.addWindowListener(new MessageDialogWindowListener(this));
		final MessageDialogKeyListener keyPressListener = new MessageDialogKeyListener(
				this);
		getContentPane().addKeyListener(keyPressListener);
		messageLabel.addKeyListener(keyPressListener);
		cancelButton.addKeyListener(keyPressListener);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(messageLabel, BorderLayout.CENTER);
		getContentPane().add(cancelButton, BorderLayout.SOUTH);
		setSize(450, 120);
		setResizable(false);
		setLocation(ServerBrowser.centeredLocation(this));
	}

	/**
	 * lines[0] becomes the message and lines[1] the title, so the array needs at least two String
	 * entries.
	 */
	public final void setLines(final Object[] lines) {
		messageLabel.setText((String) lines[0]);
		setTitle((String) lines[1]);
	}

	private final ServerBrowser parent;
	JLabel messageLabel;
	JButton cancelButton;
	private final ActionListener cancelAction;

	static final ServerBrowser getOwner(final MessageDialog dialog) {
		return dialog.parent;
	}
}
