package Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;

import Game.Engine;
import Game.Programs;
import LevelEdit.Levels;

/**
 * Rounds and the map cycle on a dedicated server, with a client that lacks the next map; a
 * download whose last chunk is acknowledged has nothing left to send.
 */
public class MapCycleTest {
	@After
	public void stop() {
		Programs.stopAll();
	}

	@Test
	public void roundEndsOnTimeAndTheClientDownloadsTheNextMap() throws Exception {
		File dir = Programs.folder("map-cycle");
		// only the server has the level: this JVM's client keeps no copy in its maps/ or download/
		new File("download", "cycled").delete();
		Levels.teamMap(dir, "cycled");
		new File("maps", "cycled").delete();
		int port = Programs.freePort();
		Programs.Program server = Programs.server(dir, port, Programs.freePort(),
				"map_list=joust,cycled\nmap_cycle=1\nnotify_master=false\n");
		final Engine client = Programs.join("Pilot", port);
		assertEquals("Joust", client.levelManager.runner.levelName);

		// after one minute the round ends, and ten seconds later the next map is played
		Programs.waitUntil(new Programs.Check() {
			public boolean holds() {
				return client.isFinished();
			}
		}, 75000, "the round to end on time");
		server.waitFor("Level cycled loaded.", 20000);
		Programs.waitUntil(new Programs.Check() {
			public boolean holds() {
				return client.levelManager != null && !client.isFinished()
						&& "cycled".equals(client.levelManager.runner.levelName);
			}
		}, 20000, "the client to download and load the next map");
		assertTrue(new File("download", "cycled").isFile());
	}

	@Test
	public void aDownloadWhoseLastChunkIsAckedHasNothingPending() {
		DownloadSender sender = new Player(0).download;
		sender.begin("cycled", new byte[10]);
		sender.clearPending();
		sender.buildPacket();
		sender.onAcked();
		assertFalse(sender.isPending());
	}
}
