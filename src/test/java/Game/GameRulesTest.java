package Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;

import Comm.Buffer;
import Game.Stage.BoostArrow;
import Game.Stage.Parameter.PositiveDouble;
import Game.Stage.StageObject;
import Game.Stage.StageRunner;

/** Rules of the game's own pieces: effects by name, level messages, message lines and the frame clock. */
public class GameRulesTest {
	@After
	public void stop() {
		Programs.stopAll();
	}

	@Test
	public void anEffectOfAnUnknownNameIsNeitherKeptNorStarted() {
		EffectManager effects = new EffectManager(null);
		// The same unknown name twice leaves nothing behind either time.
		effects.addEffect("Fireworks", 0, 0, null);
		effects.addEffect("Fireworks", 0, 0, null);
		assertEquals(0, effects.effectList.size());
	}

	@Test
	public void anEventReachesAnObjectPastIndex127() {
		LevelManager levels = new LevelManager(null, StageRunner.class, null);
		BoostArrow arrow = new BoostArrow(levels, "Boost Arrow", 0, 0, 0, new PositiveDouble(10.0));
		// The array needs more than 150 slots for the arrow to sit past index 127.
		levels.runner.objects = new StageObject[200];
		levels.runner.objects[150] = arrow;
		// what sendEvent writes for object 150: the event tag, the id, the state
		Buffer message = new Buffer();
		message.putByte((byte) 0);
		// (byte) 150 is -106 as a signed byte; the receiver must read it unsigned to reach slot
		// 150.
		message.putByte((byte) 150);
		message.putString("0");
		message.flip();
		levels.processComm(message);
		// any state sets the arrow off, as on every other copy of the level
		assertFalse(arrow.collidable);
	}

	/** One session on a dedicated server: message lines and a long pause between frames. */
	@Test
	public void aSessionShowsOddMessageLinesAndCatchesUpAPauseInAFewTicks() throws Exception {
		File dir = Programs.folder("game-rules");
		int port = Programs.freePort();
		Programs.server(dir, port, Programs.freePort(), "map_list=joust\nnotify_master=false\nbackground=true\n");
		Engine alice = Programs.join("Alice", port);

		// a line that ends after a colour marker shows its text and drops the unused colour
		MessageBox line = new MessageBox(alice.chat);
		line.setText("}255,0,0}Next map: joust}0,0,255}", 10, null);
		assertEquals(1, line.texts.length);
		assertEquals("Next map: joust", line.texts[0]);
		// The trailing blue marker must not leak into the default colour, so blue stays 0.
		assertEquals(0f, MessageBox.defaultColor.blue, 0f);
		// an empty line shows nothing
		line.setText("", 10, null);
		assertEquals(0, line.texts.length);

		// the frame loop stalls 3 s (a window drag); then it runs at most 10 ticks at once, not the 90 missed
		int before;
		// Holding the engine's lock stalls the frame loop for the 3 s.
		synchronized (alice) {
			Thread.sleep(3000);
			before = alice.getTick();
		}
		long released = System.currentTimeMillis();
		Thread.sleep(500);
		int ticks = alice.getTick() - before;
		long elapsed = System.currentTimeMillis() - released;
		// The bound is 10 catch-up ticks plus 3 to spare plus one tick per 33 ms; after 500 ms
		// that is 13 + 15 = 28, against the 90 missed.
		assertTrue(ticks + " ticks in the " + elapsed + " ms after the pause", ticks <= 13 + elapsed / 33);
	}
}
