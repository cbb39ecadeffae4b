/*
 * Runnable that joins the browser's auto-connect address, passing it both wrapped in a CommDest
 * and as a plain string.
 */
package Game.Pregame;

import Comm.CommDest;

class ServerJoinTask implements Runnable {
	ServerJoinTask(final ServerBrowser parent) {
		this.parent = parent;
	}

	public final void run() {
		parent.joinServer(new CommDest(parent.getAutoConnectAddress()),
				parent.getAutoConnectAddress(), null);
	}

	private final ServerBrowser parent;
}
