/*
 * Starts a matchmaker and a password-protected server as child programs and opens a client's
 * server browser. The test then drives three refused joins in order, answering each option pane
 * the browser shows: a wrong password, a join whose version field a local relay rewrites, and a
 * join made after a ban typed at the server's console.
 */
package Game.Pregame;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import Comm.Buffer;
import Game.Programs;

/** The server refuses a join, and the browser says why. */
public class JoinRefusalTest {
	@After
	public void stop() {
		Programs.stopAll();
	}

	@Test
	public void aWrongPasswordAnotherProtocolVersionAndABanAreRefusedWithTheirMessages() throws Exception {
		int matchmakerPort = Programs.freePort();
		int port = Programs.freePort();
		System.setProperty("matchmaker", "127.0.0.1:" + matchmakerPort);
		File dir = Programs.folder("refusals");
		Programs.matchmaker(dir, matchmakerPort);
		Programs.Program server = Programs.server(dir, port, matchmakerPort, "password=secret\n");

		ServerBrowser browser = Programs.browser(Programs.client("Ann", Programs.freePort(), "", new String[] { "-test", "127.0.0.1:" + port }));
		Programs.answer(Programs.optionPane("Input Password", 10000), "wrong");
		Programs.answer(Programs.optionPane("Incorrect password.", 10000), null);

		// A client of a later protocol version (its join passes through a relay that says 53)
		enter(browser, "127.0.0.1:" + versionRelay(port, 53));
		Programs.answer(Programs.optionPane("Input Password", 10000), "secret");
		// The correct password goes through the relay here, so the refusal can come only from the
		// rewritten version.
		Programs.answer(Programs.optionPane("You cannot join that server because it is\nrunning an outdated version", 10000), null);

		server.send("ban 127.0.0.1 30");
		server.waitFor("Banned 127.0.0.1", 5000);
		enter(browser, "127.0.0.1:" + port);
		Programs.answer(Programs.optionPane("You are banned from this server for the next 29 minutes", 10000), null);
	}

	/** Types the address in the browser's address box and clicks Manual Server IP Entry. */
	private static void enter(final ServerBrowser browser, final String address) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// The address is set in the editor of the recent-servers box on the Swing thread,
				// before the button click that reads it.
				ServerBrowser.getRecentServers(browser).getEditor().setItem(address);
			}
		});
		Programs.click(browser, "Manual Server IP Entry");
	}

	/** A UDP relay to the server on this port that gives every join request this protocol version; returns its port. */
	private static int versionRelay(final int serverPort, final int version) throws Exception {
		// Both sockets bind to ephemeral loopback ports. clientSide faces the client, and its port
		// is the one returned; serverSide forwards to the server, so the server's replies arrive
		// on it.
		final DatagramSocket clientSide = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		final DatagramSocket serverSide = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		final SocketAddress[] client = new SocketAddress[1];
		new Thread() {
			public void run() {
				try {
					while (true) {
						DatagramPacket packet = new DatagramPacket(new byte[4096], 4096);
						clientSide.receive(packet);
						// Only the latest sender's address is kept, so every reply goes to
						// whichever client wrote last.
						client[0] = packet.getSocketAddress();
						byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
						Buffer join = new Buffer(data);
						// A packet whose first two-byte value reads 13000 gets the version written
						// into it with putLongOffset; every packet, changed or not, is then sent
						// on to the server.
						if (join.getIntSized(2) == 13000) {
							join.putLongOffset(version, 2);
						}
						serverSide.send(new DatagramPacket(data, data.length, new InetSocketAddress("127.0.0.1", serverPort)));
					}
				} catch (Exception e) {
				}
			}
		}.start();
		new Thread() {
			public void run() {
				try {
					while (true) {
						DatagramPacket packet = new DatagramPacket(new byte[4096], 4096);
						serverSide.receive(packet);
						packet.setSocketAddress(client[0]);
						clientSide.send(packet);
					}
				} catch (Exception e) {
				}
			}
		}.start();
		return clientSide.getLocalPort();
	}
}
