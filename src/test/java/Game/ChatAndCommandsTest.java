package Game;

import static org.junit.Assert.assertTrue;

import java.awt.Canvas;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;

import LevelEdit.Levels;

/** Job 5: chat, console commands, rcon and a vote between two players on a dedicated server. */
public class ChatAndCommandsTest {
	@After
	public void stop() {
		Programs.stopAll();
	}

	/** A key pressed (or released) on the focused window, through the AWT queue as the keyboard sends it. */
	static void key(int code, boolean down) throws Exception {
		post(new KeyEvent(new Canvas(), down ? KeyEvent.KEY_PRESSED : KeyEvent.KEY_RELEASED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
	}

	static void type(String text) throws Exception {
		for (int i = 0; i < text.length(); i++) {
			// A KEY_TYPED event carries only the character; its key code must be VK_UNDEFINED.
			post(new KeyEvent(new Canvas(), KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, text.charAt(i)));
		}
	}

	static void post(KeyEvent event) throws Exception {
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(event);
		// The empty task is queued after the key event, so once it has run the key has been
		// dispatched.
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	/** Enter (Shift+Enter for the team), the text, Enter: on the focused window. */
	static void say(String text, boolean team) throws Exception {
		if (team) {
			key(KeyEvent.VK_SHIFT, true);
		}
		key(KeyEvent.VK_ENTER, true);
		key(KeyEvent.VK_ENTER, false);
		if (team) {
			key(KeyEvent.VK_SHIFT, false);
		}
		Thread.sleep(100); // the chat box takes keys from the next tick on
		type(text);
		key(KeyEvent.VK_ENTER, true);
		key(KeyEvent.VK_ENTER, false);
	}

	/** The lines a chat box shows. */
	static String shown(MessageBox[] lines) {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < lines.length; i++) {
			// A line whose texts is null still adds a newline, so line positions are kept.
			for (int j = 0; lines[i].texts != null && j < lines[i].texts.length; j++) {
				text.append(lines[i].texts[j]);
			}
			text.append('\n');
		}
		return text.toString();
	}

	static Object read(Object owner, String field) throws Exception {
		// getDeclaredField finds only fields declared on the object's own class, not inherited
		// ones.
		Field f = owner.getClass().getDeclaredField(field);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** Types a command in the open console and waits for the reply in its output. */
	static void command(String line, final String reply) throws Exception {
		type(line);
		key(KeyEvent.VK_ENTER, true);
		key(KeyEvent.VK_ENTER, false);
		Programs.waitUntil(new Programs.Check() {
			public boolean holds() throws Exception {
				String[] output = (String[]) read(PlayerController.consoleView, "outputLines");
				for (int i = 0; i < output.length; i++) {
					if (output[i] != null && output[i].indexOf(reply) >= 0) {
						return true;
					}
				}
				return false;
			}
		}, 10000, "the console to show " + reply);
		Thread.sleep(1000); // the server takes one command a second from a player
	}

	@Test
	public void playersChatRunCommandsAndVote() throws Exception {
		File dir = Programs.folder("chat");
		Levels.teamMap(dir, "duel");
		int port = Programs.freePort();
		// The rcon password must match the one typed with "rcon secret" below.
		Programs.Program server = Programs.server(dir, port, Programs.freePort(), "map_list=duel\nnotify_master=false\nrcon=secret\n");
		final Engine alice = Programs.join("Alice", port);
		final Engine bob = Programs.join("Bob", port);

		// Alice (team 1) speaks to her team, then to all: Bob (team 2) gets only the second
		Programs.focus(alice);
		say("meet at the base", true);
		say("hello all", false);
		Programs.waitUntil(new Programs.Check() {
			public boolean holds() {
				return shown(bob.chat.allLines).indexOf("Alice: hello all") >= 0;
			}
		}, 10000, "Bob to read Alice's chat");
		assertTrue(shown(alice.chat.teamLines).indexOf("Alice: meet at the base") >= 0);
		// Bob is still on the other team, so the team line must not reach him.
		assertTrue(shown(bob.chat.teamLines).indexOf("meet at the base") < 0);

		// Once Bob has joined her team, her team chat reaches him
		bob.localController.queueTypedChar('1');
		bob.localController.onKeyPressed(KeyEvent.VK_M);
		bob.localController.onKeyReleased(KeyEvent.VK_M);
		Programs.waitUntil(new Programs.Check() {
			public boolean holds() {
				// Plane 1 is Bob, who joined second.
				return alice.getPlane(1).team == 0;
			}
		}, 10000, "Bob to change team");
		say("follow me", true);
		Programs.waitUntil(new Programs.Check() {
			public boolean holds() {
				return shown(bob.chat.teamLines).indexOf("Alice: follow me") >= 0;
			}
		}, 10000, "Bob to read Alice's team chat");

		// Bob opens the console: rcon with the server's password, then an admin's command
		Programs.focus(bob);
		type("`");
		Programs.waitUntil(new Programs.Check() {
			public boolean holds() {
				return Console.shown;
			}
		}, 10000, "the console to open");
		command("rcon secret", "Bob now has rcon authentication.");
		// The reply lists Bob as player 1 with his loopback address.
		command("who", "1 Bob (127.0.0.1:");
		key(KeyEvent.VK_ESCAPE, true);
		key(KeyEvent.VK_ESCAPE, false);

		// A vote from the server's console, which both answer yes
		server.send("vote poll pizza?");
		Programs.waitUntil(new Programs.Check() {
			public boolean holds() throws Exception {
				return read(alice.localController, "voteQuestion") != null && read(bob.localController, "voteQuestion") != null;
			}
		}, 10000, "the vote to reach the players");
		// Choice '1' answers yes; both answers give the 100% (2/2) awaited below.
		alice.localController.runCommand('1');
		bob.localController.runCommand('1');
		Programs.waitUntil(new Programs.Check() {
			// This is longer than the other waits because the poll must first close.
			public boolean holds() {
				return shown(alice.chat.allLines).indexOf("Poll: pizza?\" succeeded with 100% (2/2)") >= 0;
			}
		}, 20000, "the vote's result");
	}
}
