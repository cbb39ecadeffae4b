/*
 * Shuts the running game down, then returns to the lobby or quits. Errors during shutdown are only
 * printed, so the next step still runs. With no exit pending, the lobby and an optional info
 * message are shown on the Swing event thread; otherwise the game quits.
 */
package Game;

import javax.swing.SwingUtilities;

class ReloadTask implements Runnable {

	private final String message;
	private final GameMain game;

	ReloadTask(GameMain game, String message) {
		this.game = game;
		this.message = message;
	}

	@Override
	public final void run() {
		try {
			game.sendQuit(true);
			if (GameMain.getEngine(game) != null) {
				GameMain.getEngine(game).shutdown();
				GameMain.setEngine(game, null);
			}
			System.gc();
			Thread.sleep(50);
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (GameMain.getPendingExit(game) == null) {
			// On the event thread, so the lobby's auto-connect runs only once the message is up.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					game.showLobby();
					if (message != null && message.length() > 0) {
						if (GameMain.getPregame(game) != null) {
							GameMain.getPregame(game).showErrorDialog("Info", message);
						}
					}
				}
			});
		} else {
			game.quit();
		}
	}
}
