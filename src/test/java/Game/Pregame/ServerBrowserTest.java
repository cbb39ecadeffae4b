/*
 * Starts a matchmaker and two dedicated servers as child JVMs, then opens the lobby of a client in
 * this JVM and checks the server table it fills. For each row it checks the name, ping, player
 * count, map and address, and then the row order after clicks on the column headers. Programs
 * supplies the ports, folders and processes. The "matchmaker" property is set before the client is
 * created. The @After method ends every child JVM, so the next test finds the ports free.
 */
package Game.Pregame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.junit.After;
import org.junit.Test;

import Game.Programs;

/** The lobby's server browser, with the matchmaker stand-in and two servers. */
public class ServerBrowserTest {
	@After
	public void stop() {
		// Destroys the child processes this test started; without it the servers and matchmaker
		// would keep their ports after the test.
		Programs.stopAll();
	}

	@Test
	public void browserListsTheServersWithTheirPingAndSortsByAClickedColumn() throws Exception {
		File dir = Programs.folder("browser");
		int matchmakerPort = Programs.freePort();
		System.setProperty("matchmaker", "127.0.0.1:" + matchmakerPort);
		Programs.Program matchmaker = Programs.matchmaker(dir, matchmakerPort);
		int[] ports = { Programs.freePort(), Programs.freePort() };
		// The names are in reverse alphabetical order of the ports, and the maps sort the other
		// way (cave before joust), so the name sort and the map sort give different orders.
		String[] settings = { "name=Beta\nmap_list=cave\n", "name=Alpha\nmap_list=joust\nmax_players=4\n" };
		for (int i = 0; i < 2; i++) {
			// Each server gets its own folder because Programs.server always writes
			// test_server.cfg, and a shared folder would let the second config overwrite the
			// first.
			File serverDir = new File(dir, "server" + i);
			serverDir.mkdirs();
			Programs.server(serverDir, ports[i], matchmakerPort, settings[i] + "background=true\n");
			// The next server starts, and the client asks for the list, only after this one is
			// registered, so the list holds both.
			matchmaker.waitFor("Registered server 127.0.0.1:" + ports[i], 30000);
		}

		// A client started without an address opens the lobby, which asks for the list and pings each server
		final ServerBrowser browser = Programs.browser(Programs.client("Lister", Programs.freePort(), "", new String[0]));
		final SortableTableModel model = ServerBrowser.getServerModel(browser);
		Programs.waitUntil(new Programs.Check() {
			public boolean holds() {
				// Compares lengths rather than text, so either row order passes: "Alpha,Beta," and
				// "Beta,Alpha," both have 11 characters, while a list with one answered server is
				// shorter.
				return names(model).length() == "Alpha,Beta,".length();
			}
		}, 10000, "both servers to answer the browser's ping: " + names(model));
		for (int i = 0; i < 2; i++) {
			Vector row = model.getRow(i);
			boolean alpha = ((ServerName) row.get(0)).name.equals("Alpha");
			// The map column's text carries two leading spaces.
			assertEquals(alpha ? "  joust" : "  cave", row.get(3).toString());
			// Beta sets no max_players, and 8 is the limit its row shows.
			assertEquals(alpha ? "0/4" : "0/8", row.get(2).toString());
			// Alpha was started second, so its address uses ports[1].
			assertEquals("127.0.0.1:" + ports[alpha ? 1 : 0], row.get(4).toString());
			int ping = ((Ping) row.get(1)).millis;
			assertTrue("ping " + ping, ping >= 0 && ping < 2000);
		}

		JTable table = ServerBrowser.getServerTable(browser);
		// Sorting by name: Alpha before Beta.
		clickHeader(table, 0);
		assertEquals("Alpha,Beta,", names(model));
		// Sorting by map: cave (Beta) before joust (Alpha); a second click on the same header
		// reverses this, which brings Alpha first again.
		clickHeader(table, 3);
		assertEquals("Beta,Alpha,", names(model));
		clickHeader(table, 3);
		assertEquals("Alpha,Beta,", names(model));
	}

	/** The names of the listed servers that answered the ping, in table order. */
	private static String names(SortableTableModel model) {
		String names = "";
		for (int i = 0; i < model.countRows(); i++) {
			// A row with an empty name is skipped; the method's comment calls these servers that
			// have not yet answered the ping.
			String name = ((ServerName) model.getRow(i).get(0)).name;
			names += name.length() > 0 ? name + "," : "";
		}
		return names;
	}

	/**
	 * The event is dispatched through invokeAndWait, so the header's click handling, and the
	 * resort it causes, are done when this returns and the assertions read the model.
	 */
	private static void clickHeader(final JTable table, final int column) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				JTableHeader header = table.getTableHeader();
				// Clicks 5 pixels into the column's header rectangle and 5 pixels down, with a
				// click count of 1 and no popup trigger.
				header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
						header.getHeaderRect(column).x + 5, 5, 1, false));
			}
		});
	}
}
