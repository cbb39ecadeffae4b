/*
 * Changes the options of a lobby client through the Options dialog and the Assign Keys dialog,
 * applies them, and reads back the user.cfg they write. A second GameMain then starts in the same
 * JVM and joins the server by address, and the test checks that it uses the saved port, name and
 * key. The steps must run in order: Options must be showing before Assign Keys, the key dialog
 * must be closed before Apply, and the file is read only once the Options dialog has gone.
 */
package Game.Pregame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Font;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import Game.Engine;
import Game.GameMain;
import Game.PlayerController;
import Game.Programs;

/** The options and key-bindings dialogs save user.cfg, and the next start plays with it. */
public class SettingsTest {
	@After
	public void stop() {
		Programs.stopAll();
	}

	@Test
	public void optionsAndKeyBindingsAreSavedAndTheNextStartUsesThem() throws Exception {
		File dir = Programs.folder("settings");
		int matchmakerPort = Programs.freePort();
		int port = Programs.freePort();
		final int newPort = Programs.freePort();
		System.setProperty("matchmaker", "127.0.0.1:" + matchmakerPort);
		Programs.matchmaker(dir, matchmakerPort);
		// The server's registration is not awaited, since only the second start uses the server,
		// and it joins by address.
		Programs.server(dir, port, matchmakerPort, "map_list=cave\nbackground=true\n");

		ServerBrowser browser = Programs.browser(Programs.client("Ann", Programs.freePort(), "", new String[0]));
		// click queues the press with invokeLater, because Options opens a modal dialog;
		// Programs.shown then polls until that dialog is showing.
		Programs.click(browser, "Options");
		final SettingsDialog options = (SettingsDialog) Programs.shown(SettingsDialog.class);
		// The fields are set on the event thread, and invokeAndWait ensures they are set before
		// Assign Keys is clicked.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				options.nameField.setText("Zed");
				options.volumeSlider.setValue(60);
				options.graphicsBox.setSelectedIndex(1);
				options.filterChatBox.setSelected(true);
				options.portField.setText(String.valueOf(newPort));
			}
		});

		// Turn Left's first key becomes Q; closing the window saves as Apply does
		Programs.click(options, "Assign Keys");
		final KeyBindingsDialog keys = (KeyBindingsDialog) Programs.shown(KeyBindingsDialog.class);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Computes the row height from a 16-point Arial font plus 6. The y coordinate is 5
				// plus four rows plus half a row, which is the middle of the fifth row; with a
				// font height of 19 the row height is 25 and y is 5 + 100 + 12 = 117.
				int rowHeight = keys.getFontMetrics(new Font("Arial", Font.PLAIN, 16)).getHeight() + 6;
				keys.getImage();
				keys.handleClick(keys.getWidth() / 3, 5 + 4 * rowHeight + rowHeight / 2, 1);
				keys.assignKey(KeyEvent.VK_Q);
				keys.dispatchEvent(new WindowEvent(keys, WindowEvent.WINDOW_CLOSING));
			}
		});
		// invokeAndWait above returned after the closing event was handled, so Apply runs with the
		// new key already in place.
		Programs.click(options, "Apply");
		// Passing null input only sets OK as the pane's value, which dismisses the restart notice.
		Programs.answer(Programs.optionPane("You must restart ", 10000), null);
		// The Options dialog hiding is taken as the sign that Apply has finished writing user.cfg.
		Programs.waitUntil(new Programs.Check() {
			public boolean holds() {
				return !options.isShowing();
			}
		}, 10000, "the options to be applied");

		Properties saved = new Properties();
		// This is the same user.cfg, in the working directory, that Programs.client wrote earlier
		// with the name Ann.
		FileInputStream in = new FileInputStream("user.cfg");
		saved.load(in);
		in.close();
		// All six properties are joined into one string, so a failure shows every saved value at
		// once.
		assertEquals("Zed 60 1 true " + newPort + " 70,68,83,81,39,38,40|500,502,501,74,76,73,75",
				saved.getProperty("name") + " " + saved.getProperty("volume") + " " + saved.getProperty("graphics") + " "
						+ saved.getProperty("filterChat") + " " + saved.getProperty("port") + " " + saved.getProperty("keybindings"));

		// The next start reads user.cfg: its port, its name in the game, and Q turns left
		final GameMain next = new GameMain(null, new String[] { "-test", "127.0.0.1:" + port });
		// joined waits until the session exists and its level manager is set.
		Engine session = Programs.joined(next, "the next start");
		// The saved port replaced the one Programs.client gave Ann.
		assertEquals(newPort, next.port);
		assertEquals("Zed", session.getPlane(session.localController.playerId).getPlayerName());
		assertTrue(session.localController.isKeyBound(KeyEvent.VK_Q, PlayerController.TURN_LEFT));
		// The old arrow key is no longer bound to Turn Left, so the new key replaced the first
		// binding rather than adding to it.
		assertFalse(session.localController.isKeyBound(KeyEvent.VK_LEFT, PlayerController.TURN_LEFT));
	}
}
