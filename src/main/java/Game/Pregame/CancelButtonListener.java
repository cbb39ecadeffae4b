/*
 * Handles the Cancel button of the joining dialog: it hides the dialog, then closes the whole
 * browser if an auto-connect address is set, or otherwise returns focus to the server table.
 */
package Game.Pregame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelButtonListener implements ActionListener {

	CancelButtonListener(ServerBrowser o) { 
	    owner = o;
	}

	public final void actionPerformed(ActionEvent e) {
	    // Any other action command is ignored.
	    if( e.getActionCommand().equals("Cancel") ) {
		// Cancel this join
		ServerBrowser.getJoiningDialog(owner).hide();
		
		// Client was autoconnecting
		if(owner.getAutoConnectAddress() != null) {
		    owner.closeBrowser();
		}
		else
		    // Restore focus
		    ServerBrowser.getServerTable(owner).requestFocus();
	    }
	}

	private final ServerBrowser owner;
    }
