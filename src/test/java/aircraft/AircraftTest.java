package aircraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import Game.Color2;
import Game.Engine;
import Game.PlayerController;
import Game.Programs;
import Game.Stage.Barrier;
import Game.Stage.FlakShell;
import Game.Stage.StageObject;
import LevelEdit.Levels;

/** Planes and their shots in a joined game: Alice's client on a team map of a dedicated server. */
public class AircraftTest {
	/**
	 * Shared by every test in the class; the tests hold its lock while they change game objects.
	 */
	static Engine engine;

	@BeforeClass
	public static void join() throws Exception {
		File dir = Programs.folder("aircraft");
		Levels.teamMap(dir, "duel");
		int port = Programs.freePort();
		Programs.server(dir, port, Programs.freePort(), "map_list=duel\nnotify_master=false\nbackground=true\n");
		engine = Programs.join("Alice", port);
	}

	@AfterClass
	public static void stop() {
		Programs.stopAll();
	}

	/** A plane of another slot, on the other team from Alice's, made as the session makes planes. */
	static Plane enemy(int type) {
		Plane plane = Engine.createPlane(type, 3, Color2.NEUTRAL, engine);
		// One more than Alice's team, so the plane is never on her side.
		plane.team = engine.localController.plane.team + 1;
		return plane;
	}

	@Test
	public void homingMissileOfAnEnemyTurnsTowardTheLocalPlayer() throws Exception {
		// Alice picks team 1 and the biplane, and fire brings her in
		final PlayerController controller = engine.localController;
		controller.queueTypedChar('1');
		controller.onKeyPressed(KeyEvent.VK_M);
		controller.onKeyReleased(KeyEvent.VK_M);
		controller.queueTypedChar('1');
		controller.onKeyPressed(KeyEvent.VK_SPACE);
		controller.onKeyReleased(KeyEvent.VK_SPACE);
		Programs.focus(engine);
		controller.onKeyPressed(KeyEvent.VK_F);
		// Waits up to 20 s for the spawn.
		Programs.waitUntil(new Programs.Check() {
			public boolean holds() {
				return !controller.plane.isDead;
			}
		}, 20000, "Alice to spawn");
		controller.onKeyReleased(KeyEvent.VK_F);

		synchronized (engine) {
			controller.plane.setPosition(300, 200);
			// An enemy's missile, 100 to her left, flies down: she is the nearest hostile in its range
			unit.HomingMissile missile = (unit.HomingMissile) enemy(1).shots[1];
			missile.launch(200, 200, 90);
			missile.update();
			// A facing below the launch angle of 90 means it has started to turn toward her.
			assertTrue("facing " + missile.facing, missile.facing < 90);
		}
	}

	@Test
	public void birdStaysDrawnWhenItLooksForANewTarget() {
		synchronized (engine) {
			LeapingShooter bird = ((Baron) enemy(2)).leapingChild;
			bird.launch(300, 200, 0);
			bird.detach();
			// the owner's client asks every copy to retarget
			bird.onMessage(-99, null);
			assertTrue(bird.enabled && bird.visible);
		}
	}

	@Test
	public void shiftedMirandaWrapsOnlyWhereTheOtherSideIsFree() {
		synchronized (engine) {
			StageObject[] objects = engine.levelManager.runner.objects;
			StageObject barrier = null;
			for (int i = 0; i < objects.length; i++) {
				if (objects[i] instanceof Barrier) {
					barrier = objects[i];
				}
			}
			// The barrier stands at the left edge, from y 212 to 300; the plane is not collidable
			barrier.moveTo(0, 300);
			try {
				MirandaPlane plane = (MirandaPlane) enemy(4);
				plane.setPosition(801, 260);
				plane.keepInBounds();
				// The barrier blocks the left side, so 801 stays past the right edge.
				assertEquals(801, plane.posX, 0);
				plane.setPosition(-1, 260);
				plane.keepInBounds();
				// The right side is free, so -1 wraps to 800.
				assertEquals(800, plane.posX, 0);
			} finally {
				// Put back where it stood, since the other tests share this map.
				barrier.moveTo(400, 300);
			}
		}
	}

	@Test
	public void fullyChargedShotBouncesOffTheGroundOnTheShootersScreen() {
		synchronized (engine) {
			MirandaPlane plane = (MirandaPlane) enemy(4);
			plane.chargeTime = 1250;
			plane.stopCharge();
			Shooter shot = plane.shots[plane.fire1Start];
			// the ground hit that the shooter's client reports to every copy
			shot.onMessage(-1, null);
			assertTrue(shot.enabled);
		}
	}

	@Test
	public void shellWithoutAPlaneIsLaunched() {
		// A flak gun of the first map is built before the session has its placeholder plane
		FlakShell shell = new FlakShell(engine, null, 16, 5, 40, 70);
		shell.launch(100, 100, 0);
		assertTrue(shell.enabled);
		// At angle 0, all of the 16 given to the constructor must go to velX.
		assertEquals(16, shell.velX, 0.001);
	}

	@Test
	public void guyEveryoneHatesIsTheOneWhoTookTheMostDamage() {
		PlayerStats hit = new PlayerStats(null);
		hit.damageTaken = 500;
		PlayerStats hitter = new PlayerStats(null);
		hitter.damageScore = 500;
		// Static, so this stays set for any later test in the same JVM.
		PlayerStats.awardType = 10;
		// hit is placed last, so the sort itself must move it to the front; both hold 500.
		List ranking = Arrays.asList(new Object[] { hitter, hit });
		Collections.sort(ranking);
		assertSame(hit, ranking.get(0));
	}
}
