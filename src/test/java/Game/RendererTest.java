package Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Canvas;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.io.File;

import org.junit.After;
import org.junit.Test;

import Resource.TMFontManager;
import net.java.games.jogl.GL;
import net.java.games.jogl.GLU;

/** The game window's GL contexts: a new one replaces the old one, as when the window is built anew. */
public class RendererTest {
	@After
	public void stop() {
		Programs.stopAll();
	}

	@Test
	public void aNewContextReleasesAListTableFullToItsLastSlot() throws Exception {
		GraphicsDevice screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
		GLRenderer first = new GLRenderer(new GL(), new GLU(), screen.getDefaultConfiguration());
		// Binding the first renderer gives the font manager its context.
		TMFontManager.bindContext(first); // as the first frame does
		// 1023 start and end pairs fill the list table to its last slot.
		for (int i = 1; i < 1024; i++) {
			first.startList();
			first.endList();
		}
		// Building the second renderer must mark the first for a restore and make itself current.
		GLRenderer second = new GLRenderer(new GL(), new GLU(), screen.getDefaultConfiguration());
		assertTrue(first.needsRestore);
		assertSame(second, GLRenderer.current);
	}

	@Test
	public void aRebuiltWindowKeepsOneListenerOfEachKindOnTheCanvas() throws Exception {
		File dir = Programs.folder("renderer");
		int matchmakerPort = Programs.freePort();
		int port = Programs.freePort();
		System.setProperty("matchmaker", "127.0.0.1:" + matchmakerPort);
		Programs.server(dir, port, matchmakerPort, "map_list=cave\nnotify_master=false\n");
		// Starting in full screen makes the toggle below rebuild the window.
		GameMain game = Programs.client("Ann", Programs.freePort(), "fullScreen=true\n", new String[] { "-test", "127.0.0.1:" + port });
		Programs.joined(game, "Ann");
		// back to a window: the canvas moves to a new frame and gets a new context
		final GLRenderer fullScreenRenderer = game.getWindow().getRenderer();
		game.getWindow().toggleFullScreen();
		Programs.waitUntil(new Programs.Check() {
			public boolean holds() {
				return GLRenderer.current != fullScreenRenderer;
			}
		}, 10000, "the windowed context");
		EventQueue.invokeAndWait(new Runnable() { // init runs on the event thread: let it finish
			public void run() {
			}
		});
		Frame[] frames = Frame.getFrames();
		Canvas canvas = null;
		for (int i = 0; i < frames.length; i++) {
			// The showing game frame, found by its title; its first component is the canvas.
			if (frames[i].isShowing() && "Altitude".equals(frames[i].getTitle())) {
				canvas = (Canvas) frames[i].getComponent(0);
			}
		}
		// A second listener of a kind would handle every event twice.
		assertEquals(1, canvas.getKeyListeners().length);
		assertEquals(1, canvas.getMouseListeners().length);
		assertEquals(1, canvas.getMouseMotionListeners().length);
		game.getWindow().stopAnimator(); // draws no more with the context the other test replaces
	}
}
