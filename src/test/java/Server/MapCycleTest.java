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
 * Rounds and the map cycle on a dedicated server, with a client that lacks the next map; the
 * awards at a round's end; a download whose last chunk is acknowledged has nothing left to send.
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
				// levelManager can be null while the next map is loading.
				return client.levelManager != null && !client.isFinished()
						&& "cycled".equals(client.levelManager.runner.levelName);
			}
		}, 20000, "the client to download and load the next map");
		// A downloaded map is stored under download/.
		assertTrue(new File("download", "cycled").isFile());
	}

	@Test
	public void theRoundEndsWithTheAwardsOfItsStats() throws Exception {
		File dir = Programs.folder("awards");
		Levels.teamMap(dir, "duel");
		int port = Programs.freePort();
		Programs.Program server = Programs.server(dir, port, Programs.freePort(), "map_list=duel\nnotify_master=false\n");
		final Engine alice = Programs.join("Alice", port);
		final Engine bob = Programs.join("Bob", port);

		// Bob's plane comes in and Alice's shots take all of its health, as his copy reports
		bob.requestRespawn(1, 1, 0);
		Programs.waitUntil(new Programs.Check() {
			public boolean holds() {
				return !bob.getPlane(1).isDead && !alice.getPlane(1).isDead;
			}
		}, 20000, "Bob to spawn");
		// Damage equal to maxAmmo takes all of Bob's health, and the awards assert repeats it as
		// the damage taken.
		int health = bob.getPlane(1).maxAmmo;
		synchronized (bob) {
			bob.applyDamage(1, health, 0);
		}
		Programs.waitUntil(new Programs.Check() {
			public boolean holds() {
				return alice.getPlane(1).isDead;
			}
		}, 10000, "Alice to see Bob go down");

		// Changing the map ends the round, which produces the awards.
		server.send("mapchange duel");
		Programs.waitUntil(new Programs.Check() {
			public boolean holds() {
				synchronized (alice) {
					return !alice.awards.isEmpty();
				}
			}
		}, 20000, "the awards");
		assertEquals("Most Deadly: Alice - 1 kills", alice.awards.get(0));
		// The award lists keep a fixed order, so this one sits at index 6.
		assertEquals("Guy Everyone Hates: Bob - " + health + " damage taken", alice.awards.get(6));
	}

	@Test
	public void aDownloadWhoseLastChunkIsAckedHasNothingPending() {
		DownloadSender sender = new Player(0).download;
		sender.begin("cycled", new byte[10]);
		// Starts from nothing pending, so the one packet built is the only and last chunk of the
		// ten bytes.
		sender.clearPending();
		sender.buildPacket();
		// Acknowledging that last chunk must leave nothing to send.
		sender.onAcked();
		assertFalse(sender.isPending());
	}
}
