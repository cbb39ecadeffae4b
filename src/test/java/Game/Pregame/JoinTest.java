package Game.Pregame;

import java.io.File;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import Game.Engine;
import Game.GameMain;
import Game.Programs;

/** Clients join a server from the browser's list and by address, and each gets the player list. */
public class JoinTest {
	@After
	public void stop() {
		Programs.stopAll();
	}

	@Test
	public void clientsJoinByTheListAndByAddressAndEverySessionListsBothPlayers() throws Exception {
		File dir = Programs.folder("join");
		int matchmakerPort = Programs.freePort();
		int port = Programs.freePort();
		// Set before any client is built in this JVM, so every client asks this matchmaker.
		System.setProperty("matchmaker", "127.0.0.1:" + matchmakerPort);
		Programs.Program matchmaker = Programs.matchmaker(dir, matchmakerPort);
		Programs.Program server = Programs.server(dir, port, matchmakerPort, "map_list=cave\n");
		// The browser lists only what the matchmaker has registered, so wait for the registration
		// before opening it.
		matchmaker.waitFor("Registered server 127.0.0.1:" + port, 30000);

		// Ann picks the listed server and joins it as Enter or a double click on the table does
		final GameMain ann = Programs.client("Ann", Programs.freePort(), "", new String[0]);
		final ServerBrowser browser = Programs.browser(ann);
		Programs.waitUntil(new Programs.Check() {
			public boolean holds() {
				return ServerBrowser.getServerModel(browser).countRows() == 1
						&& ((ServerName) ServerBrowser.getServerModel(browser).getValueAt(0, 0)).name.equals("TestServer");
			}
		}, 10000, "the server in the list");
		// Later rather than and-wait: joining may open a modal dialog, which would hold this
		// thread until it closed.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JTable table = ServerBrowser.getServerTable(browser);
				table.setRowSelectionInterval(0, 0);
				table.getActionMap().get("joinServer").actionPerformed(null);
			}
		});
		Programs.joined(ann, "Ann");

		// Bob joins by address
		final Engine bob = Programs.join("Bob", port);
		Programs.waitUntil(new Programs.Check() {
			public boolean holds() {
				// Both clients must list the same slots in the same order, e.g. "Ann,Bob,".
				return players(ann.getSession()).equals("Ann,Bob,") && players(bob).equals("Ann,Bob,");
			}
		}, 10000, "both players listed on both clients: " + players(ann.getSession()) + " / " + players(bob));
		server.send("who");
		// The server's console command lists Bob in slot 1, coming from 127.0.0.1.
		server.waitFor("1 Bob (127.0.0.1:", 5000);
	}

	/** The names of the players in the session's slots. */
	private static String players(Engine session) {
		String names = "";
		for (int i = 0; i < session.planeCount(); i++) {
			// An empty slot holds the session's placeholder plane, compared by identity.
			if (session.getPlane(i) != session.placeholderPlane) {
				names += session.getPlane(i).getPlayerName() + ",";
			}
		}
		// Each name ends with a comma, so two players give "Ann,Bob," and an empty session gives
		// "".
		return names;
	}
}
