package Game;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramSocket;
import java.util.ArrayList;

/**
 * Starts the programs for the job tests as a user does: servers, matchmaker and clients as child
 * JVMs on 127.0.0.1 (each in its own folder), or a client in this JVM, whose working directory is
 * target/play (one fresh JVM per test class).
 */
public class Programs {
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
			new Thread() {
				public void run() {
					try {
						BufferedReader in = new BufferedReader(new InputStreamReader(Program.this.process.getInputStream()));
						for (String line; (line = in.readLine()) != null;) {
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
			return output().substring(output().indexOf(text));
		}

		public void stop() {
			process.destroy();
		}
	}

	/** A fresh folder under the working directory. */
	public static File folder(String name) throws Exception {
		File dir = new File(name).getAbsoluteFile();
		delete(dir);
		dir.mkdirs();
		return dir;
	}

	private static void delete(File f) {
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

	public static int freePort() throws Exception {
		DatagramSocket s = new DatagramSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	/** Starts a main class in a child JVM on this test's class path, in the given folder. */
	public static Program start(File dir, String[] mainAndArgs) throws Exception {
		String[] command = new String[mainAndArgs.length + 3];
		command[0] = System.getProperty("java.home") + "/bin/java";
		command[1] = "-cp";
		command[2] = System.getProperty("java.class.path");
		System.arraycopy(mainAndArgs, 0, command, 3, mainAndArgs.length);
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
		write(new File("user.cfg"), "name=" + name + "\nport=" + port + "\nlogFile=null\n" + settings);
		return new GameMain(null, args);
	}

	/** A client in this JVM that joins the server at the address, once it has its session. */
	public static Engine join(String name, int serverPort) throws Exception {
		final GameMain game = client(name, freePort(), "", new String[] { "-test", "127.0.0.1:" + serverPort });
		waitUntil(new Check() {
			public boolean holds() {
				return game.getSession() != null && game.getSession().levelManager != null;
			}
		}, 30000, name + " to join");
		return game.getSession();
	}

	public static void waitUntil(Check check, long millis, String what) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!check.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Timed out waiting for " + what);
			}
			Thread.sleep(50);
		}
	}

	/** Ends every child JVM this test started. */
	public static void stopAll() {
		for (int i = 0; i < started.size(); i++) {
			((Program) started.get(i)).stop();
		}
		started.clear();
	}
}
