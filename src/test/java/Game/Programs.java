package Game;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import Comm.RetransmitThread;
import Game.Pregame.ServerBrowser;

/**
 * Starts the programs for the job tests as a user does: servers, matchmaker and clients as child
 * JVMs on 127.0.0.1 (each in its own folder), or a client in this JVM, whose working directory is
 * target/play (one fresh JVM per test class).
 */
public class Programs {
	/**
	 * Every child JVM that start launched, until stopAll ends them.
	 */
	private static final ArrayList started = new ArrayList();

	/** A condition polled by waitFor. */
	public interface Check {
		boolean holds() throws Exception;
	}

	/** A child JVM with its standard input piped and its output collected. */
	public static class Program {
		public final Process process;
		private final StringBuffer output = new StringBuffer();
		private final OutputStream input;

		Program(Process process) {
			this.process = process;
			this.input = process.getOutputStream();
			// One reader thread drains the merged output. If nothing read the pipe, a child could
			// block once the pipe was full.
			new Thread() {
				public void run() {
					try {
						BufferedReader in = new BufferedReader(new InputStreamReader(Program.this.process.getInputStream()));
						for (String line; (line = in.readLine()) != null;) {
							// waitFor reads from the test thread while this thread appends.
							synchronized (output) {
								output.append(line).append('\n');
							}
						}
					} catch (Exception e) {
					}
				}
			}.start();
		}

		public String output() {
			synchronized (output) {
				return output.toString();
			}
		}

		/** Types a line on the program's console. */
		public void send(String line) throws Exception {
			// The newline ends the line on the child's console, and flush sends it now.
			input.write((line + "\n").getBytes());
			input.flush();
		}

		/** Waits until the output holds the text, and returns the output from its first place. */
		public String waitFor(final String text, long millis) throws Exception {
			waitUntil(new Check() {
				public boolean holds() {
					return output().indexOf(text) >= 0;
				}
			}, millis, "output of " + process + " to show \"" + text + "\":\n" + output());
			// Returns the text from the first match to the end, including anything printed after
			// it.
			return output().substring(output().indexOf(text));
		}

		public void stop() {
			process.destroy();
		}
	}

	/** A fresh folder under the working directory. */
	public static File folder(String name) throws Exception {
		// Resolved against this JVM's working directory. Anything left over from an earlier run is
		// removed first.
		File dir = new File(name).getAbsoluteFile();
		delete(dir);
		dir.mkdirs();
		return dir;
	}

	private static void delete(File f) {
		// listFiles gives null for a plain or missing file, which ends the recursion.
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		f.delete();
	}

	public static void write(File file, String text) throws Exception {
		FileWriter out = new FileWriter(file);
		out.write(text);
		out.close();
	}

	/**
	 * Port 0 lets the system pick a port. The socket is closed at once, so the port is only known
	 * to have been free at that moment.
	 */
	public static int freePort() throws Exception {
		DatagramSocket s = new DatagramSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	/** Starts a main class in a child JVM on this test's class path, in the given folder. */
	public static Program start(File dir, String[] mainAndArgs) throws Exception {
		// The command is java, -cp, this class path, then the main class and its arguments, hence
		// three extra slots.
		String[] command = new String[mainAndArgs.length + 3];
		command[0] = System.getProperty("java.home") + "/bin/java";
		command[1] = "-cp";
		command[2] = System.getProperty("java.class.path");
		System.arraycopy(mainAndArgs, 0, command, 3, mainAndArgs.length);
		// Standard error is merged into standard output, so output() and waitFor see both.
		Program program = new Program(new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start());
		started.add(program);
		return program;
	}

	/** Starts the matchmaker stand-in on the port. */
	public static Program matchmaker(File dir, int port) throws Exception {
		Program matchmaker = start(dir, new String[] { "matchmaker.Matchmaker", String.valueOf(port) });
		matchmaker.waitFor("listening", 30000);
		return matchmaker;
	}

	/** Starts a dedicated server from a config with these settings and waits until it is live. */
	public static Program server(File dir, int port, int matchmakerPort, String settings) throws Exception {
		// The settings come after the default lines, so a key set there is read after the default,
		// e.g. name=Beta after name=TestServer.
		write(new File(dir, "test_server.cfg"), "port=" + port + "\nname=TestServer\nmatchmaker=127.0.0.1:" + matchmakerPort
				+ "\n" + settings);
		Program server = start(dir, new String[] { "Server.GameServer", "test_server.cfg" });
		server.waitFor("Server is live", 30000);
		return server;
	}

	/**
	 * Starts a client in this JVM with its own user.cfg settings (its port, name, no log file), as
	 * GameMain.main does with the given arguments.
	 */
	public static GameMain client(String name, int port, String settings, String[] args) throws Exception {
		// Each call overwrites the shared user.cfg, which the GameMain built next reads.
		write(new File("user.cfg"), "name=" + name + "\nport=" + port + "\nlogFile=null\n" + settings);
		return new GameMain(null, args);
	}

	/** A client in this JVM that joins the server at the address, once it has its session. */
	public static Engine join(String name, int serverPort) throws Exception {
		int sequence = RetransmitThread.getSequence();
		final GameMain game = client(name, freePort(), "", new String[] { "-test", "127.0.0.1:" + serverPort });
		// Every link resets the JVM's one reliable sequence counter; clients that joined before
		// would repeat numbers the server has seen (and drops as duplicates), so it goes on past both
		Field next = RetransmitThread.class.getDeclaredField("nextSequence");
		next.setAccessible(true);
		// If earlier clients had reached 40 and the new link reset the counter to 3, the counter
		// goes on at 44.
		next.setInt(null, sequence + next.getInt(null) + 1);
		return joined(game, name);
	}

	/** Waits until the client has its session with the level loaded, and returns the session. */
	public static Engine joined(final GameMain game, String who) throws Exception {
		waitUntil(new Check() {
			public boolean holds() {
				// A session alone is not enough; its level manager appears once the level has
				// loaded.
				return game.getSession() != null && game.getSession().levelManager != null;
			}
		}, 30000, who + " to join");
		return game.getSession();
	}

	/** The lobby's server browser of an in-JVM client. */
	public static ServerBrowser browser(GameMain game) {
		return GameMain.getPregame(game);
	}

	/** Clicks the button with this text in the window, later on the event thread (it may open a modal dialog). */
	public static void click(Container window, String text) {
		final JButton button = button(window, text);
		if (button == null) {
			throw new AssertionError("No button " + text + " in " + window);
		}
		// invokeLater so a modal dialog opened by the click does not hold the test thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				button.doClick();
			}
		});
	}

	/** The button with this text in the window, or null. */
	public static JButton button(Container container, String text) {
		// Searches depth first and returns the first match in component order.
		Component[] children = container.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof JButton && text.equals(((JButton) children[i]).getText())) {
				return (JButton) children[i];
			}
			JButton inside = children[i] instanceof Container ? button((Container) children[i], text) : null;
			if (inside != null) {
				return inside;
			}
		}
		return null;
	}

	/** Waits for a showing JOptionPane dialog whose message starts with the text. */
	public static JOptionPane optionPane(final String text, long millis) throws Exception {
		// A one-slot array lets the anonymous Check hand back the pane it found.
		final JOptionPane[] found = new JOptionPane[1];
		waitUntil(new Check() {
			public boolean holds() {
				Window[] windows = Window.getWindows();
				for (int i = 0; i < windows.length; i++) {
					// An option pane's dialog has the pane as its first content component; the
					// count check guards against an empty content pane.
					if (windows[i].isShowing() && windows[i] instanceof JDialog
							&& ((JDialog) windows[i]).getContentPane().getComponentCount() > 0
							&& ((JDialog) windows[i]).getContentPane().getComponent(0) instanceof JOptionPane) {
						found[0] = (JOptionPane) ((JDialog) windows[i]).getContentPane().getComponent(0);
						// String.valueOf also covers a null or non-string message.
						if (String.valueOf(found[0].getMessage()).startsWith(text)) {
							return true;
						}
					}
				}
				return false;
			}
		}, millis, "a dialog saying \"" + text + "\"");
		return found[0];
	}

	/** Closes an option pane as its OK button does, with the text typed in an input dialog (or null). */
	public static void answer(final JOptionPane pane, final String input) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				if (input != null) {
					pane.setInputValue(input);
				}
				// The input value is set before the OK value, so an input dialog returns the text
				// and not null.
				pane.setValue(Integer.valueOf(JOptionPane.OK_OPTION));
			}
		});
	}

	/**
	 * Clicks into the client's window, which takes the keyboard focus from the other windows (a
	 * client only keeps held keys and respawns while its window has it); clicks again each second
	 * while the focus has not come, as the X server without a window manager may let one go astray.
	 */
	public static void focus(final Engine engine) throws Exception {
		// A bare Canvas serves only as the source of the events.
		final Canvas source = new Canvas();
		waitUntil(new Check() {
			// Starts at 0, so the first check clicks at once.
			long next;

			public boolean holds() {
				if (engine.client.getWindow().hasFocus()) {
					return true;
				}
				if (System.currentTimeMillis() >= next) {
					engine.client.getWindow().mousePressed(new MouseEvent(source, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
					engine.client.getWindow().mouseReleased(new MouseEvent(source, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
					next = System.currentTimeMillis() + 1000;
				}
				return false;
			}
		}, 10000, "the window to take the focus");
	}

	/** The dialog of this type, or the component of this type in a dialog, once it shows. */
	public static Component shown(final Class type) throws Exception {
		final Component[] found = new Component[1];
		waitUntil(new Check() {
			public boolean holds() {
				Window[] windows = Window.getWindows();
				for (int i = 0; i < windows.length && found[0] == null; i++) {
					if (windows[i] instanceof Dialog && windows[i].isShowing()) {
						found[0] = find(windows[i], type);
					}
				}
				return found[0] != null;
			}
		}, 10000, "a " + type.getName());
		return found[0];
	}

	private static Component find(Component component, Class type) {
		if (type.isInstance(component)) {
			return component;
		}
		Component[] children = component instanceof Container ? ((Container) component).getComponents() : new Component[0];
		for (int i = 0; i < children.length; i++) {
			Component inside = find(children[i], type);
			if (inside != null) {
				return inside;
			}
		}
		return null;
	}

	/** Holds while no program has the UDP port. */
	public static Check free(final int port) {
		return new Check() {
			public boolean holds() {
				try {
					// Binding succeeds only while no other socket has the port; it is closed at
					// once.
					new DatagramSocket(port).close();
					return true;
				} catch (Exception e) {
					return false;
				}
			}
		};
	}

	/**
	 * The caller builds the message before waiting, so any state written into it is from before
	 * the wait.
	 */
	public static void waitUntil(Check check, long millis, String what) throws Exception {
		long end = System.currentTimeMillis() + millis;
		// The check runs at least once, even with a zero wait, and is polled every 50 ms.
		while (!check.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Timed out waiting for " + what);
			}
			Thread.sleep(50);
		}
	}

	/** Ends every child JVM this test started. */
	public static void stopAll() {
		// destroy asks each child to end and returns without waiting, so its ports may stay taken
		// for a moment.
		for (int i = 0; i < started.size(); i++) {
			((Program) started.get(i)).stop();
		}
		// Cleared so the next test stops only what it started.
		started.clear();
	}
}
