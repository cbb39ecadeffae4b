/*
 * Starts a dedicated server with a two-map list, types console commands on it and waits for each
 * reply, then joins a client in this JVM and checks what the commands do to that player. The
 * helpers type and rejoined are static so the rules test in the same package can reuse them.
 * Client output and dialog text gather in one shared buffer that see polls. watchClients has to
 * run before the client joins, or the client's messages are never recorded.
 */
package Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Test;

import Game.Engine;
import Game.Programs;

/** The dedicated server's console commands, typed on its console with a player joined. */
public class CommandModuleTest {
	/** What this JVM's clients print, and the text of every dialog they open. */
	private final StringBuffer seen = new StringBuffer();

	@After
	public void stop() {
		// Stops every program the test started, so no server outlives it.
		Programs.stopAll();
	}

	@Test
	public void consoleCommandsAnswerAndActOnPlayers() throws Exception {
		// Installed first so that the output and dialogs of the client joined below land in seen.
		watchClients();
		File dir = Programs.folder("server-console");
		int port = Programs.freePort();
		Programs.Program server = Programs.server(dir, port, Programs.freePort(), "map_list=joust,cave\n");
		type(server, "help", "    whois (player-index)\n");
		type(server, "examples", "Admin Examples:");
		// The listing comes back as cave then joust, which is not the order given in map_list.
		type(server, "maplist", "   cave\n   joust\n");
		type(server, "timeleft", "Time remaining on map joust: ");
		type(server, "performance", "Kilobytes");
		type(server, "poll anyone", "only meant to be used in votes");
		type(server, "rcon secret", "You are the server.");

		Engine alice = Programs.join("Alice", port);
		type(server, "who", "0 Alice (127.0.0.1:");
		type(server, "whois 0", "Name  : Alice");
		type(server, "vote mapchange cave", "Vote \"Execute 'mapchange cave' ?\" initiated.");
		// Alice's yes is the only vote, which is why the result awaited below reads 100% (1/1).
		alice.castVote(true);
		type(server, "w 0 psst", "You whisper to Alice, 'psst'");
		see("[chat] [Server] whispers to you, 'psst'");
		type(server, "echo hello all", "[chat] hello all");
		see("[chat] hello all");

		type(server, "kick 0", "Kicked player Alice");
		see("You have been intentionally kicked from the server.");
		// the client goes back to its lobby, which joins the server again
		rejoined(alice);
		// Index 0 works again because rejoined has waited for Alice to come back.
		type(server, "ban 0 5", "[ban] Kicked player Alice");
		see("You have been banned from this server for 5 minutes.");
		// The refused rejoin after the ban reports the time left as 4 of the 5 minutes.
		see("You are banned from this server for the next 4 minutes");
		type(server, "banlist", " 127.0.0.1 for 4 minutes");
		type(server, "unban 127.0.0.1", "Unbanned 127.0.0.1.");

		// The vote started earlier is only checked here, after the kick and ban, and the map
		// change must follow within a second.
		server.waitFor("'s Vote \"Execute 'mapchange cave' ?\" succeeded with 100% (1/1)", 30000);
		server.waitFor("Changing map to cave", 1000);
		type(server, "timeleft", "End of round: showing awards");
		type(server, "banlist", "No IPs are banned right now");
		server.send("exit");
		// exit must end the process within ten seconds with status 0.
		assertTrue(server.process.waitFor(10, TimeUnit.SECONDS));
		assertEquals(0, server.process.exitValue());
	}

	/** Types the command on the server's console and waits for the reply to hold the text. */
	static void type(Programs.Program server, String command, String reply) throws Exception {
		server.send(command);
		server.waitFor(reply, 10000);
	}

	/** Waits until the client that had this session has joined again from its lobby. */
	static void rejoined(final Engine session) throws Exception {
		Programs.waitUntil(new Programs.Check() {
			public boolean holds() {
				// Null means the client is between sessions, and the old Engine means it has not
				// left yet; only a different one counts as a rejoin.
				return session.client.getSession() != null && session.client.getSession() != session;
			}
		}, 30000, "the player to join again");
	}

	private void see(final String text) throws Exception {
		Programs.waitUntil(new Programs.Check() {
			public boolean holds() {
				// seen is a StringBuffer, so this polling thread and the threads appending output
				// or dialog text synchronize on each call.
				return seen.indexOf(text) >= 0;
			}
		}, 10000, "a client to show \"" + text + "\":\n" + seen);
	}

	/** Records the clients' standard output and the text of each window they open. */
	private void watchClients() {
		// Keeps the real stream so output still reaches the console while it is copied.
		final PrintStream out = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				out.write(b);
				// Each byte becomes one char, which matches the ASCII text the test looks for.
				seen.append((char) b);
			}
		}, true));
		Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
			public void eventDispatched(AWTEvent event) {
				// Only the opening of a window is read, so text set later is not recorded.
				if (event.getID() == WindowEvent.WINDOW_OPENED) {
					addText((Component) event.getSource());
				}
			}
		}, AWTEvent.WINDOW_EVENT_MASK);
	}

	private void addText(Component c) {
		if (c instanceof JLabel) {
			seen.append(((JLabel) c).getText()).append('\n');
		} else if (c instanceof JTextComponent) {
			seen.append(((JTextComponent) c).getText()).append('\n');
		}
		// Recurses through containers, so labels and text fields nested in a dialog's panels are
		// collected too.
		for (int i = 0; c instanceof Container && i < ((Container) c).getComponentCount(); i++) {
			addText(((Container) c).getComponent(i));
		}
	}
}
