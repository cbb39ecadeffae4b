/*
 * Window listener that asks the window's game to quit when the user closes the window, and
 * deliberately does nothing when the window is deactivated.
 */
package Game;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Handles safe exit when the window is closed
 */
class WindowCloseHandler extends WindowAdapter { 
    private final GameWindow owner;
    
    WindowCloseHandler(GameWindow owner) {
        this.owner = owner;
    }

    public final void windowClosing(WindowEvent e) {
        GameWindow.getGame(this.owner).quit();
    }

    public final void windowDeactivated(WindowEvent e) {
    }
}
