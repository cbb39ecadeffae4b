package Game.Pregame;

import static org.junit.Assert.assertFalse;

import java.io.File;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

import Game.Programs;

/** Manual Server IP Entry with nothing typed joins nothing (a class of its own: a fresh JVM). */
public class ManualEntryTest {
	@Test
	public void manualEntryWithAnEmptyAddressBoxJoinsNothing() throws Exception {
		// Nothing is started on this port, so the browser has no servers to list.
		System.setProperty("matchmaker", "127.0.0.1:" + Programs.freePort());
		// Starts without the browser's save file from an earlier run.
		new File(ServerBrowser.SAVE_FILE_NAME).delete();
		final ServerBrowser browser = Programs.browser(Programs.client("Bea", Programs.freePort(), "", new String[0]));
		final JButton manualEntry = Programs.button(browser, "Manual Server IP Entry");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				manualEntry.doClick();
			}
		});
		// invokeAndWait has returned, so the click has been handled when the dialog is checked.
		assertFalse(ServerBrowser.getJoiningDialog(browser).isShowing());
	}
}
