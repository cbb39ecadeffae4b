package Game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.io.File;

import org.junit.After;
import org.junit.Test;

/** GameMain -host: a local server in a child JVM, joined, and stopped when the game is closed. */
public class HostTest {
	/**
	 * -host always uses port 47000, so the test waits up to 2 minutes for it to be free.
	 */
	private static final Programs.Check port47000Free = Programs.free(47000);

	@After
	public void stop() {
		Programs.stopAll();
	}

	@Test
	public void hostStartsALocalServerAndClosingTheGameStopsIt() throws Exception {
		Programs.waitUntil(port47000Free, 120000, "port 47000 to be free");
		File dir = Programs.folder("host");
		// The client gets a free port of its own, apart from the server's 47000.
		Programs.write(new File(dir, "user.cfg"), "logFile=null\nport=" + Programs.freePort() + "\n");
		final Programs.Program game = Programs.start(dir, new String[] { "Game.GameMain", "-host" });
		game.waitFor("Server is live; incoming/outgoing UDP on port 47000", 30000);
		// the server, then the client, load the first map of the -host list
		Programs.waitUntil(new Programs.Check() {
			public boolean holds() {
				String out = game.output();
				// Server and client share one output, so the load line must appear twice.
				return out.indexOf("Level cave loaded.") != out.lastIndexOf("Level cave loaded.");
			}
		}, 30000, "the server and the client to load cave:\n" + game.output());
		// These files exist while the game runs and must be gone after it exits.
		File config = new File(dir, "_leveledit_test.cfg.1.tmp");
		File log = new File(dir, "_leveledit_test.cfg.2.tmp");
		assertTrue(config.isFile() && log.isFile());
		assertFalse(port47000Free.holds());

		// the user presses Escape in the game's full-screen window
		Robot robot = new Robot();
		robot.mouseMove(400, 300);
		robot.keyPress(KeyEvent.VK_ESCAPE);
		robot.keyRelease(KeyEvent.VK_ESCAPE);
		Programs.waitUntil(new Programs.Check() {
			public boolean holds() {
				return !game.process.isAlive();
			}
		}, 15000, "the game to end:\n" + game.output());
		Programs.waitUntil(port47000Free, 15000, "the local server to stop");
		assertFalse(config.exists());
		assertFalse(log.exists());
	}
}
