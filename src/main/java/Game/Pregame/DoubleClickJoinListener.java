/*
 * Turns a double click into a call of the action stored under joinServer in the server table's
 * action map, passing a null event.
 */
package Game.Pregame;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DoubleClickJoinListener extends MouseAdapter {

	DoubleClickJoinListener(ServerBrowser o) { owner = o; }

	public final void mouseClicked(MouseEvent e) {
	    // A triple click reports a count of three, so it does nothing.
	    if(e.getClickCount() == 2)
		ServerBrowser.getServerTable(owner).getActionMap().get("joinServer").actionPerformed(null);
	}

	private final ServerBrowser owner;
    }
