package Server;

import static org.junit.Assert.assertEquals;

import java.io.File;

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
		matchmaker.waitFor("Registered server 127.0.0.1:" + port, 30000);

		final ServerEntry[] reply = new ServerEntry[1];
		ReliableUdpLink link = new ReliableUdpLink(new PacketHandler() {
			public void handleReliable(CommDest from, Buffer buffer) {
			}

			public void handleUnreliable(CommDest from, Buffer buffer) {
				if (buffer.getIntSized(2) == 13002) {
					reply[0] = new ServerEntry(from, buffer);
				}
			}
		}, Programs.freePort(), 100, 100);
		link.sendDirect(new CommDest("127.0.0.1:" + port), Global.encodePacket(new FrameSequence(13002, false)));
		Programs.waitUntil(new Programs.Check() {
			public boolean holds() {
				return reply[0] != null;
			}
		}, 10000, "the ping reply");
		link.closeSocket();
		assertEquals("TestServer", reply[0].name);
		assertEquals("joust", reply[0].mapName);
		assertEquals(0, reply[0].players);
		assertEquals(8, reply[0].maxPlayers);
	}
}
