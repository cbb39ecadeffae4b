/*
 * Closes the server browser when Escape is pressed in the component this listener is attached to;
 * other keys are ignored.
 */
package Game.Pregame;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class EscapeKeyListener extends KeyAdapter {

	EscapeKeyListener(ServerBrowser o) { owner = o; }

	public final void keyPressed(KeyEvent e) {
	    if( e.getKeyCode() == KeyEvent.VK_ESCAPE )
		owner.closeBrowser();
	}

	private final ServerBrowser owner;
    }
