/*
 * Drives the level editor in this JVM through its menu items, mouse events on its canvas, its file
 * chooser and its own methods. Levels are compared as the byte arrays that LevelWriter produces. A
 * helper finds each menu item by walking the menu bar. Clicks are queued on the event thread,
 * followed by an empty invokeAndWait, so work set off by a click has run, or a modal dialog is
 * showing, before the test goes on. After each test the original System.out is restored, any level
 * test the editor is running is stopped, and all child JVMs are ended.
 */
package LevelEdit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import Comm.Buffer;
import Game.Programs;
import Game.Stage.BoostArrow;
import Game.Stage.Cloud;
import Game.Stage.PointStage;
import Game.Stage.StageRunner;
import Game.Stage.Parameter.GeneralDouble;
import Game.Stage.Parameter.PositiveDouble;

/** The level editor driven through its menus, its canvas and its own methods, in this JVM. */
public class LevelEditTest {
	/**
	 * Keeps the original stream, because one test redirects System.out to capture the editor's
	 * echo, and stop must put it back.
	 */
	private static final PrintStream OUT = System.out;

	@After
	public void stop() {
		System.setOut(OUT);
		// No editor has been created when a test fails before its first LevelEdit, or when the
		// class runs alone without one.
		if (LevelEdit.instance != null) {
			LevelEdit.instance.stopTest();
		}
		Programs.stopAll();
	}

	@Test
	public void aLevelIsSavedReopenedFromTheRecentLevelsOfTheNextRunAndTestRun() throws Exception {
		File dir = Programs.folder("editor-job");
		new File(LevelRegistry.RECENT_FILE).delete();
		File texture = new File(dir, "grass.png");
		// An 8×8 black PNG, written into the fresh folder, serves as the texture file to add.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", texture);

		// a floor, bases, a barrier and a power-up; then a second polygon clicked on the canvas
		final LevelEdit editor = Levels.teamEditor("jobten");
		menu(editor, "Insert Polygon");
		click(editor, 100, 100);
		click(editor, 200, 100);
		click(editor, 150, 200);
		// Three clicks added three points; Undo takes back the last one, so 2 points remain, and
		// Redo restores 3.
		menu(editor, "Undo");
		assertEquals(2, editor.entityAt(0).getItem(1).pointCount());
		menu(editor, "Redo");
		assertEquals(3, editor.entityAt(0).getItem(1).pointCount());
		// and an object of one more type, through the object dialog
		menu(editor, "Special");
		menu(editor, "New Object");
		// The input dialog receives "Cloud" as typed text, followed by OK.
		Programs.answer(Programs.optionPane("Select Type", 10000), "Cloud");
		Programs.click((Container) Programs.shown(ObjectEditDialog.class), "Create");
		// Create is pressed later on the event thread, so the object count is polled until it
		// appears.
		Programs.waitUntil(new Programs.Check() {
			public boolean holds() {
				return editor.countObjects(Cloud.class) == 1;
			}
		}, 10000, "the cloud");
		menu(editor, "Add Textures...");
		choose(texture);
		// The added texture was registered under id 1, as the sprite name checked next shows.
		editor.setPolyTexture(editor.getTextureImage(new Integer(1)));
		// Marks the level as changed after the direct call, so the following Save has a
		// modification to clear.
		editor.markModified();
		assertEquals(1, editor.entityAt(0).getItem(1).sprite.getName());
		menu(editor, "Save");
		// The name is given without an extension; the path check further down expects jobten.lev.
		choose(new File(dir, "jobten"));
		assertFalse(editor.modified);
		// The bytes of the saved level are kept for comparison with the level that the next editor
		// reopens.
		byte[] saved = encode(editor);

		// what exitEditor does before it ends the JVM; the next run lists the level
		LevelEdit.getLevelRegistry(editor).shutdown();
		editor.dispose();
		// A new editor reads the recent levels that the registry's shutdown wrote, which makes the
		// "1: jobten.lev" item exist.
		LevelEdit next = new LevelEdit();
		menu(next, "1: jobten.lev");
		assertEquals(new File(dir, "jobten.lev").getPath(), next.levelPath);
		// Equal bytes show that reopening reproduces the saved level exactly.
		assertArrayEquals(saved, encode(next));
		assertEquals(1, next.getTextureImage(new Integer(1)).getName());
		// The editor's copy of texture 1 has the same bytes as the PNG written at the start.
		assertArrayEquals(Files.readAllBytes(texture.toPath()), Files.readAllBytes(next.getTextureFile(new Integer(1)).toPath()));

		// Test > Begin: a server on the level and a client that joins it; Test > End stops both
		int clientPort = Programs.freePort();
		// Gives the test client a fresh port and no log file, as Programs.client does.
		Programs.write(new File("user.cfg"), "name=Tester\nport=" + clientPort + "\nlogFile=null\n");
		// Waits up to 600000 ms until no program holds the editor's fixed test port, since the
		// test server must bind it.
		Programs.waitUntil(Programs.free(LevelEdit.TEST_PORT), 600000, "port " + LevelEdit.TEST_PORT + " to be free");
		// the editor echoes the output of both programs on its own
		final ByteArrayOutputStream echo = new ByteArrayOutputStream();
		// Autoflush is on so that each echoed line reaches the buffer as soon as it is printed.
		System.setOut(new PrintStream(echo, true));
		menu(next, "Begin level test...");
		// The "Testing" dialog stays open during the test and is dismissed only after the test has
		// ended.
		JOptionPane testing = Programs.optionPane("Testing", 30000);
		Programs.waitUntil(new Programs.Check() {
			public boolean holds() {
				String text = echo.toString();
				int server = text.indexOf("Level " + LevelEdit.TEST_MAP_NAME + " loaded.");
				// Both the server and the client print the same "loaded" line, so a second match,
				// searched for after the first, shows that both loaded the level.
				return server >= 0 && text.indexOf("Level " + LevelEdit.TEST_MAP_NAME + " loaded.", server + 1) > 0;
			}
		}, 60000, "the test server and the test client to load the level:\n" + echo);
		// The client's port being held shows that the test client is running.
		assertFalse(Programs.free(clientPort).holds());
		menu(next, "End current test...");
		Programs.waitUntil(Programs.free(LevelEdit.TEST_PORT), 10000, "the test server to end");
		Programs.waitUntil(Programs.free(clientPort), 10000, "the test client to end");
		// Ending the test removes its config, log and map files.
		assertFalse(new File(LevelEdit.TEST_CONFIG_FILE).exists() || new File(LevelEdit.TEST_LOG_FILE).exists()
				|| new File(LevelEdit.TEST_MAP_PATH).exists());
		Programs.answer(testing, null);
		next.dispose();
	}

	@Test
	public void everyFieldAndEveryObjectTypeIsReadBackAsWrittenByTheEditorAndTheGame() throws Exception {
		// A 4×4 PNG serves as the texture registered under id 3.
		File texture = new File(Programs.folder("editor-fields"), "t.png");
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", texture);
		LevelEdit editor = new LevelEdit();
		editor.levelName = "fields";
		editor.setLevelSize(1234, 987);
		editor.respawnTime = 4.5;
		editor.backgroundColor = new Color(1, 2, 3);
		editor.registerTexture(new Integer(3), texture);
		editor.addPolygon();
		LevelEntity entity = editor.currentEntity();
		// values such as 2.01, 1.001 and 0.57 would come back one unit low if cut rather than rounded
		entity.zPosition = -1;
		entity.drag = 0.029;
		entity.damageFactor = 2.01;
		EntityPart part = entity.getSelected();
		part.setPoints(3, new int[] { 10, 90, 50 }, new int[] { 20, 20, 70 });
		part.setColor(new Color(10, 20, 30));
		part.setTexture(editor.getTextureImage(new Integer(3)));
		part.originX = 5;
		part.originY = -7;
		part.angle = 30;
		part.scale = 1.001;
		ArrayList types = new ArrayList(ClassRegistry.types.values());
		for (int i = 0; i < types.size(); i++) {
			Class type = (Class) types.get(i);
			// getParamDefaults is called reflectively as a static method that takes the editor.
			Object[] defaults = (Object[]) type.getMethod("getParamDefaults", new Class[] { LevelEdit.class }).invoke(null,
					new Object[] { editor });
			// A value other than the default is used, so the read-back check shows the written
			// value rather than the default.
			if (type == BoostArrow.class) {
				defaults[0] = new PositiveDouble(0.57);
			}
			if (type == Cloud.class) {
				defaults[2] = new GeneralDouble(-1.13);
			}
			// Object i is placed at x = 100 + i and y = 200 + i; the game check below reads the x
			// back as intX.
			Levels.place(editor, type, "Obj" + i, 100 + i, 200 + i, defaults);
		}
		byte[] written = encode(editor);

		// Parses the bytes as the game does, which yields a StageRunner rather than editor
		// objects.
		StageRunner game = LevelReader.parseLevel(new Buffer(written), null);
		assertEquals("fields", game.levelName);
		assertEquals(1234, game.screenWidth);
		assertEquals(987, game.screenHeight);
		// The editor's respawnTime is read back by the game as rewardScale.
		assertEquals(4.5, game.rewardScale, 0);
		assertEquals(new Color(1, 2, 3), game.background.toAwt());
		PointStage polygon = (PointStage) game.objects[0];
		assertEquals(-1, polygon.getTeam());
		assertEquals(0.029, polygon.getDrag(), 0);
		assertEquals(2.01, polygon.damageFactor(), 0);
		assertEquals(new Color(10, 20, 30), polygon.parts[0].fillColor.toAwt());
		assertEquals("3", polygon.parts[0].texture.getIdString());
		assertEquals(5, polygon.parts[0].originX);
		assertEquals(-7, polygon.parts[0].originY);
		// The part's angle of 30 is read back as depth.
		assertEquals(30, polygon.parts[0].depth);
		assertEquals(1.001, polygon.parts[0].scale, 0);
		assertArrayEquals(new int[] { 10, 90, 50 }, polygon.localX[0]);
		assertArrayEquals(new int[] { 20, 20, 70 }, polygon.localY[0]);
		// the twelve spawn points of a new level come first, then one object of every type
		assertEquals(1 + 12 + types.size(), game.objects.length);
		for (int i = 0; i < types.size(); i++) {
			// objects[0] is the polygon and objects[1..12] are the spawn points, so object i of
			// the loop sits at 13 + i.
			assertEquals(types.get(i), game.objects[13 + i].getClass());
			assertEquals(100 + i, game.objects[13 + i].intX);
		}

		LevelReader.parseLevelForEditor(new Buffer(written), null, editor);
		// Re-encoding what the editor parsed must give the same bytes, so every field survives the
		// editor's read path too.
		assertArrayEquals(written, encode(editor));
		// In the editor's list the twelve spawn points take indexes 0 to 11, and the polygon is
		// not in the list, so the offset is 12.
		LevelObject arrow = (LevelObject) editor.levelObjects.get(12 + types.indexOf(BoostArrow.class));
		// defaults[0] reads back as argument 5 and defaults[2] as argument 7, five places after
		// their index in the defaults.
		assertEquals(0.57, ((PositiveDouble) arrow.getArguments()[5]).getValue(), 0);
		LevelObject cloud = (LevelObject) editor.levelObjects.get(12 + types.indexOf(Cloud.class));
		assertEquals(-1.13, ((GeneralDouble) cloud.getArguments()[7]).getValue(), 0);
		editor.dispose();
	}

	@Test
	public void undoGoesBackAtMostAHundredEditsAndANewEditDropsTheRedos() throws Exception {
		LevelEdit editor = new LevelEdit();
		assertFalse(item(editor, "Undo").isEnabled());
		menu(editor, "Insert Polygon");
		// Each click adds one point: 104 points at 20, 25, …, 535 on y = 100.
		for (int i = 0; i < 104; i++) {
			click(editor, 20 + 5 * i, 100);
		}
		EntityPart polygon = editor.currentEntity().getSelected();
		assertEquals(104, polygon.pointCount());
		for (int i = 0; i < 101; i++) {
			menu(editor, "Undo");
		}
		// 105 edits were made; the oldest five are gone from the ring of 101 levels
		assertEquals(4, editor.entityAt(0).getItem(0).pointCount());
		assertFalse(item(editor, "Undo").isEnabled());
		for (int i = 0; i < 101; i++) {
			menu(editor, "Redo");
		}
		assertEquals(104, editor.entityAt(0).getItem(0).pointCount());
		assertFalse(item(editor, "Redo").isEnabled());
		// Two undos leave 102 points; the click then adds one to make 103, and that new edit
		// leaves nothing to redo.
		menu(editor, "Undo");
		menu(editor, "Undo");
		click(editor, 20, 300);
		assertEquals(103, editor.currentEntity().getSelected().pointCount());
		assertFalse(item(editor, "Redo").isEnabled());
		menu(editor, "Undo");
		assertEquals(102, editor.currentEntity().getSelected().pointCount());
		editor.dispose();
	}

	@Test
	public void pullingAnObjectForwardIsUndoneAndRedoneAsOneStep() throws Exception {
		LevelEdit editor = new LevelEdit();
		editor.addPolygon();
		editor.addEntity();
		editor.setCurrentIndex(0);
		// With entity 0 current, Pull Object moves the polygon into entity 1, which leaves entity
		// 1 with one item.
		menu(editor, "Pull Object");
		assertEquals(1, editor.entityAt(1).size());
		menu(editor, "Undo");
		assertEquals(1, editor.entityAt(0).size());
		menu(editor, "Redo");
		// Redo brings back the move; there are still two entities and the polygon is in the
		// second.
		assertEquals(2, editor.entityCount());
		assertEquals(1, editor.entityAt(1).size());
		editor.dispose();
	}

	@Test
	public void closingTheSaveChangesPromptKeepsTheModifiedLevel() throws Exception {
		File level = Levels.teamLevel(Programs.folder("editor-prompt"), "other");
		final LevelEdit editor = new LevelEdit();
		editor.addPolygon();
		menu(editor, "New");
		// Closing the prompt with its window button, rather than choosing an answer, must leave
		// the level modified and loaded.
		close(Programs.optionPane("This level has been modified.", 10000));
		assertTrue(editor.modified);
		open(editor, level);
		close(Programs.optionPane("This level has been modified.", 10000));
		assertTrue(editor.modified);
		// the window's close button: without the mend the editor ends this JVM here
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// The close is queued with invokeLater because it shows a modal prompt, and
				// invokeAndWait would block until that prompt ends.
				editor.dispatchEvent(new WindowEvent(editor, WindowEvent.WINDOW_CLOSING));
			}
		});
		close(Programs.optionPane("This level has been modified.", 10000));
		// The editor is still visible and still modified after the prompt is closed.
		assertTrue(editor.isVisible() && editor.modified);
		editor.dispose();
	}

	@Test
	public void aSaveOrAnOpenThatFailsIsShownAndChangesNeitherTheRecentLevelsNorThePath() throws Exception {
		File dir = Programs.folder("editor-file-errors");
		File broken = new File(dir, "broken.lev");
		Programs.write(broken, "not a level");
		LevelEdit editor = Levels.teamEditor("kept");
		menu(editor, "Save");
		// The folder "missing" does not exist, so the save fails and shows an error.
		choose(new File(dir, "missing/kept"));
		Programs.answer(Programs.optionPane("Could not save the level", 10000), null);
		// The failed path must not be added to the recent levels, and the level stays modified.
		assertFalse(LevelRegistry.getTooltips().contains(new File(dir, "missing/kept.lev").getPath()));
		assertTrue(editor.modified);
		menu(editor, "Save");
		choose(new File(dir, "kept"));
		open(editor, broken);
		// After the failed open, the level path is still the one from the last successful save.
		Programs.answer(Programs.optionPane("Could not open the level file", 10000), null);
		assertEquals(new File(dir, "kept.lev").getPath(), editor.levelPath);
		editor.dispose();
	}

	/** The level as the editor encodes it for its undo history and its files. */
	static byte[] encode(LevelEdit editor) {
		// Allocates a 1 MiB buffer, which must hold the whole encoded level.
		Buffer buffer = new Buffer(1024 * 1024);
		LevelWriter.encodeLevel(editor, buffer);
		// The length is read before flip, while it still counts the bytes written.
		byte[] bytes = new byte[buffer.getLength()];
		buffer.flip();
		buffer.fillBytes(bytes);
		return bytes;
	}

	/** Clicks the menu item on the event thread; returns when it is done or shows a modal dialog. */
	static void menu(LevelEdit editor, String text) throws Exception {
		final JMenuItem item = item(editor, text);
		// The click is queued with invokeLater so that a modal dialog it opens does not block the
		// test thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				item.doClick(0);
			}
		});
		// The empty task runs once the click's handler has finished, or, if that handler shows a
		// modal dialog, once the dialog's event loop pumps the queue, so menu returns in both
		// cases.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	static JMenuItem item(LevelEdit editor, String text) {
		ArrayList elements = new ArrayList();
		elements.add(editor.getJMenuBar());
		// Walks the menu tree breadth-first; the list grows while it is being read.
		for (int i = 0; i < elements.size(); i++) {
			MenuElement element = (MenuElement) elements.get(i);
			// A JMenu is never matched, so a submenu title never hides an item with the same text.
			if (element instanceof JMenuItem && !(element instanceof JMenu) && text.equals(((JMenuItem) element).getText())) {
				return (JMenuItem) element;
			}
			elements.addAll(java.util.Arrays.asList(element.getSubElements()));
		}
		// Fails the test at once when no item has the text.
		throw new AssertionError("No menu item " + text);
	}

	/** Presses and releases the left mouse button on the level canvas. */
	static void click(final LevelEdit editor, final int x, final int y) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				long now = System.currentTimeMillis();
				// The press and release share one timestamp and are dispatched straight to the
				// canvas at canvas coordinates.
				editor.canvas.dispatchEvent(new MouseEvent(editor.canvas, MouseEvent.MOUSE_PRESSED, now, 0, x, y, 1, false,
						MouseEvent.BUTTON1));
				editor.canvas.dispatchEvent(new MouseEvent(editor.canvas, MouseEvent.MOUSE_RELEASED, now, 0, x, y, 1, false,
						MouseEvent.BUTTON1));
			}
		});
	}

	/** Opens the level file later on the event thread, as the Open menu item does once a file is chosen. */
	static void open(final LevelEdit editor, final File file) {
		// openLevel may show a modal save-changes prompt, so it is queued rather than awaited.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				editor.openLevel(file.getPath());
			}
		});
	}

	/** Closes the option pane's dialog as its window's close button does. */
	static void close(final JOptionPane pane) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				Window window = SwingUtilities.getWindowAncestor(pane);
				window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
			}
		});
		// Lets the handler that showed the prompt finish its work after the dialog closes, before
		// the test checks the editor.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	/** Picks the file in the file chooser dialog now showing, as its approve button does. */
	static void choose(final File file) throws Exception {
		final JFileChooser chooser = (JFileChooser) Programs.shown(JFileChooser.class);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Sets the selection the way the chooser expects, either a single file or an array
				// of files, before approving.
				if (chooser.isMultiSelectionEnabled()) {
					chooser.setSelectedFiles(new File[] { file });
				} else {
					chooser.setSelectedFile(file);
				}
				chooser.approveSelection();
			}
		});
		// Waits until the handler that opened the chooser has acted on the approved file.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}
}
