package Game;

import static org.junit.Assert.assertEquals;

import java.awt.event.KeyEvent;
import java.io.File;

import org.junit.After;
import org.junit.Test;

import Game.Stage.Base;
import LevelEdit.Levels;
import aircraft.BomberPlane;
import aircraft.Plane;

/** Job 4: two players in a team game on a dedicated server, driven by their keys. */
public class GameplayTest {
	@After
	public void stop() {
		Programs.stopAll();
	}

	/** Puts the client's own plane at x,y heading right, as a spawn message does; its state goes out from there. */
	static void place(Engine engine, int x, int y) {
		// Locking the engine keeps the frame loop from running between the steps of the move.
		synchronized (engine) {
			Plane plane = engine.localController.plane;
			plane.setPosition(x, y);
			plane.setAngle(0);
			plane.prevPosY = plane.posY;
			plane.refreshFlip();
			plane.updateTrajectory();
		}
	}

	/** Keeps Bob at 450,200 and Alice at x,y unless x is -1 (so neither crashes) until the check holds. */
	static void fly(Engine alice, int x, int y, Engine bob, Programs.Check until, String what) throws Exception {
		// Both planes are put back every 100 ms for up to 30 s, until the check holds.
		for (long end = System.currentTimeMillis() + 30000; !until.holds(); Thread.sleep(100)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Timed out waiting for " + what);
			}
			place(bob, 450, 200);
			if (x != -1) {
				place(alice, x, y);
			}
		}
	}

	/**
	 * A team digit confirmed with M, then a plane digit confirmed with Space.
	 */
	static void keys(Engine engine, char team, char plane) {
		PlayerController controller = engine.localController;
		controller.queueTypedChar(team);
		controller.onKeyPressed(KeyEvent.VK_M);
		controller.onKeyReleased(KeyEvent.VK_M);
		controller.queueTypedChar(plane);
		controller.onKeyPressed(KeyEvent.VK_SPACE);
		controller.onKeyReleased(KeyEvent.VK_SPACE);
	}

	@Test
	public void playersPickTeamsAndPlanesAndFightOverTheLevel() throws Exception {
		File dir = Programs.folder("gameplay");
		Levels.teamMap(dir, "duel");
		int port = Programs.freePort();
		Programs.server(dir, port, Programs.freePort(), "map_list=duel\nnotify_master=false\nbackground=true\n");
		final Engine alice = Programs.join("Alice", port);
		final Engine bob = Programs.join("Bob", port);

		// They joined on teams 1 and 2; in the team menu Alice takes team 2 and the biplane, Bob
		// team 1 and the bomber
		keys(alice, '2', '1');
		keys(bob, '1', '3');
		// In his window Bob presses fire when ready and spawns; then Alice in hers
		Programs.focus(bob);
		bob.localController.onKeyPressed(KeyEvent.VK_F);
		Programs.waitUntil(new Programs.Check() {
			public boolean holds() {
				// On both clients plane 0 is Alice and plane 1 is Bob, in join order.
				return !bob.getPlane(1).isDead;
			}
		}, 20000, "Bob to spawn");
		bob.localController.onKeyReleased(KeyEvent.VK_F);
		Programs.focus(alice);
		alice.localController.onKeyPressed(KeyEvent.VK_F);
		fly(alice, 300, 200, bob, new Programs.Check() {
			public boolean holds() {
				return !alice.getPlane(0).isDead && !bob.getPlane(0).isDead;
			}
		}, "Alice to spawn");
		alice.localController.onKeyReleased(KeyEvent.VK_F);
		assertEquals(1, alice.getPlane(0).team);
		assertEquals(0, alice.getPlane(1).team);
		// Bob's plane on her screen comes over the network: wait for it as for the rest
		fly(alice, 300, 200, bob, new Programs.Check() {
			public boolean holds() {
				return alice.getPlane(1) instanceof BomberPlane;
			}
		}, "Bob's bomber on Alice's screen");

		// She flies (once the spawn's stun is over): her turn key turns her up, on Bob's screen too
		place(alice, 300, 150);
		alice.localController.onKeyPressed(KeyEvent.VK_LEFT);
		// An x of -1 leaves Alice free to turn while Bob is still held in place.
		fly(alice, -1, 0, bob, new Programs.Check() {
			public boolean holds() {
				// place set heading 0; a heading past 180 on Bob's copy shows the turn went over
				// the network.
				return bob.getPlane(0).facing > 180;
			}
		}, "Alice's plane to turn");
		alice.localController.onKeyReleased(KeyEvent.VK_LEFT);

		// Her guns take the enemy base's health on every copy of the world
		final Base base = alice.levelManager.runner.getBase(0);
		final Base baseOnBob = bob.levelManager.runner.getBase(0);
		alice.localController.onKeyPressed(KeyEvent.VK_F);
		fly(alice, 60, 490, bob, new Programs.Check() {
			public boolean holds() {
				// The damage must show and also be equal on Bob's copy.
				return base.health < base.maxHealth && baseOnBob.health == base.health;
			}
		}, "the base to take damage");
		alice.localController.onKeyReleased(KeyEvent.VK_F);

		// She picks up the power-up and fires it (a held one with her power-up key)
		final Plane flown = alice.getPlane(0);
		fly(alice, 390, 150, bob, new Programs.Check() {
			public boolean holds() {
				return flown.getStats().powerupsCollected == 1;
			}
		}, "the power-up to be picked up");
		alice.localController.onKeyPressed(KeyEvent.VK_S);
		fly(alice, 300, 200, bob, new Programs.Check() {
			public boolean holds() {
				return flown.getStats().powerupsUsed == 1;
			}
		}, "the power-up to be fired");
		alice.localController.onKeyReleased(KeyEvent.VK_S);
		// -1 means no power-up is held once it has been fired.
		assertEquals(-1, flown.activePowerup);

		// From behind Bob she shoots him down: the damage and the kill count everywhere
		alice.localController.onKeyPressed(KeyEvent.VK_F);
		fly(alice, 300, 200, bob, new Programs.Check() {
			public boolean holds() {
				// Hits show as lower ammo, and Alice's copy must agree with Bob's.
				return bob.getPlane(1).ammo < bob.getPlane(1).maxAmmo && alice.getPlane(1).ammo == bob.getPlane(1).ammo;
			}
		}, "Bob's plane to be hit");
		fly(alice, 300, 200, bob, new Programs.Check() {
			public boolean holds() {
				return bob.getPlane(1).isDead;
			}
		}, "Bob's plane to go down");
		alice.localController.onKeyReleased(KeyEvent.VK_F);
		Programs.waitUntil(new Programs.Check() {
			public boolean holds() {
				return alice.getPlane(1).isDead;
			}
		}, 10000, "Alice to see Bob go down");
		// Both clients must agree on kills, deaths and the stats.
		for (int i = 0; i < 2; i++) {
			Engine seen = i == 0 ? alice : bob;
			assertEquals(1, seen.getPlane(0).killCount);
			assertEquals(1, seen.getPlane(1).deathCount);
			assertEquals(1, seen.getPlane(0).getStats().kills);
			assertEquals(1, seen.getPlane(1).getStats().deaths);
		}
	}
}
