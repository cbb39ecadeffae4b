/*
 * Launches a dedicated server as a separate program and checks it from outside. One test waits for
 * the server to register with a matchmaker program, then pings it over the game's reliable UDP
 * link and reads the server entry it answers with. The other asks for the status on the port after
 * the game port and looks for keyed lines in the answer. Each test draws fresh ports from Programs
 * and stops all programs afterwards.
 */
package Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

import org.junit.After;
import org.junit.Test;

import Comm.Buffer;
import Comm.CommDest;
import Comm.PacketHandler;
import Comm.ReliableUdpLink;
import Game.FrameSequence;
import Game.Global;
import Game.Programs;
import Game.ServerEntry;

/** The dedicated server as a user starts it, with the matchmaker stand-in. */
public class GameServerTest {
	@After
	public void stop() {
		Programs.stopAll();
	}

	@Test
	public void serverRegistersAndAnswersABrowsersPing() throws Exception {
		File dir = Programs.folder("server-boot");
		int matchmakerPort = Programs.freePort();
		int port = Programs.freePort();
		Programs.Program matchmaker = Programs.matchmaker(dir, matchmakerPort);
		Programs.server(dir, port, matchmakerPort, "map_list=joust\nbackground=true\n");
		// Waiting for registration first means the server is up before the ping is sent.
		matchmaker.waitFor("Registered server 127.0.0.1:" + port, 30000);

		// A one-element array lets the anonymous handler set a value that the test thread then
		// polls.
		final ServerEntry[] reply = new ServerEntry[1];
		ReliableUdpLink link = new ReliableUdpLink(new PacketHandler() {
			public void handleSendFailure(CommDest from, Buffer buffer) {
			}

			public void handleReceived(CommDest from, Buffer buffer) {
				// Only a packet whose leading value equals the 13002 sent below is parsed as the
				// server's entry.
				if (buffer.getIntSized(2) == 13002) {
					reply[0] = new ServerEntry(from, buffer);
				}
			}
		}, Programs.freePort(), 100, 100);
		// The encoded frame sequence goes straight to the server's game port.
		link.sendDirect(new CommDest("127.0.0.1:" + port), Global.encodePacket(new FrameSequence(13002, false)));
		Programs.waitUntil(new Programs.Check() {
			public boolean holds() {
				return reply[0] != null;
			}
		}, 10000, "the ping reply");
		// The link is closed before asserting, so a failed assertion does not leave it open.
		link.closeSocket();
		assertEquals("TestServer", reply[0].name);
		assertEquals("joust", reply[0].mapName);
		assertEquals(0, reply[0].players);
		assertEquals(8, reply[0].maxPlayers);
	}

	@Test
	public void gameSpyQueryIsAnsweredWithTheServersInfo() throws Exception {
		File dir = Programs.folder("server-gamespy");
		int port = Programs.freePort();
		// The query is answered on port + 1, so ports are drawn until that next port is free as
		// well; 65535 has no next port.
		while (port == 65535 || !Programs.free(port + 1).holds()) {
			port = Programs.freePort();
		}
		Programs.server(dir, port, Programs.freePort(), "map_list=joust\nbackground=true\nnotify_gamespy=true\n");

		// the query port opens just after the server says it is live: ask again as a querier does
		DatagramSocket socket = new DatagramSocket();
		// A 500 ms timeout with 20 tries gives the query port about ten seconds to open.
		socket.setSoTimeout(500);
		byte[] query = "\\status\\".getBytes();
		DatagramPacket answer = new DatagramPacket(new byte[1400], 1400);
		for (int tries = 1;; tries++) {
			socket.send(new DatagramPacket(query, query.length, InetAddress.getByName("127.0.0.1"), port + 1));
			try {
				socket.receive(answer);
				break;
			} catch (SocketTimeoutException e) {
				// After the twentieth timeout the last one is rethrown and fails the test.
				if (tries == 20) {
					throw e;
				}
			}
		}
		socket.close();
		// The leading newline lets every key be matched as a whole line, including the first.
		String info = "\n" + new String(answer.getData(), 0, answer.getLength());
		// key numbers: 1 host name, 4 port, 5 map, 8 players, 10 most players
		assertTrue(info, info.indexOf("\n1 TestServer\n") >= 0 && info.indexOf("\n4 " + port + "\n") >= 0
				&& info.indexOf("\n5 joust\n") >= 0 && info.indexOf("\n8 0\n") >= 0 && info.indexOf("\n10 8\n") >= 0);
	}
}
