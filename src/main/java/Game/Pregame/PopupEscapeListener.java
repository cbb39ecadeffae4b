package Game.Pregame;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Escape closes the browser only when the recent-servers popup is closed.
 */
class PopupEscapeListener extends KeyAdapter {

	PopupEscapeListener(ServerBrowser o) { owner = o; }

	public final void keyPressed(KeyEvent e) {
	    // While the popup is open, escape only closes the popup
	    if( e.getKeyCode() == KeyEvent.VK_ESCAPE && !ServerBrowser.getRecentServers(owner).isPopupVisible() )
		owner.closeBrowser();
	}

	private final ServerBrowser owner;
    }
