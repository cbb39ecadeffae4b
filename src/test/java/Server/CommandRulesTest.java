package Server;

import java.io.File;

import org.junit.After;
import org.junit.Test;

import Game.Engine;
import Game.Programs;

/**
 * The rules the console commands rest on: bad arguments, what a vote may do, a ban that runs
 * out. A class of its own, so its player joins from a fresh JVM.
 */
public class CommandRulesTest {
	@After
	public void stop() {
		Programs.stopAll();
	}

	@Test
	public void badArgumentsAndVotesAreRefusedAndABanRunsOut() throws Exception {
		File dir = Programs.folder("server-rules");
		int port = Programs.freePort();
		Programs.Program server = Programs.server(dir, port, Programs.freePort(), "map_list=joust\n");
		CommandModuleTest.type(server, "bogus", "Unrecognized command: bogus");
		CommandModuleTest.type(server, "ban 1.2.3.4", "Command \"ban\" requires 2 parameters, 1 was supplied.");
		CommandModuleTest.type(server, "ban 1.2.3.256 5", "Bad IP \"1.2.3.256\" - IP numbers must be in [0,255]");
		CommandModuleTest.type(server, "ban 1.2.3.4 soon", "Bad minutes \"soon\" - not an integer");
		// No one has joined yet, so index 0 names no player.
		CommandModuleTest.type(server, "kick 0", "Bad player-index \"0\" - no such player");
		// Only joust is in this server's map_list.
		CommandModuleTest.type(server, "mapchange cave", "Bad map-name \"cave\" - map does not exist");

		Engine alice = Programs.join("Alice", port);
		CommandModuleTest.type(server, "vote who", "That command cannot be voted on.");
		CommandModuleTest.type(server, "vote kick 0", "Vote-level access is insufficient to perform this command.");
		// A vote to ban may name only a player number, never an IP.
		CommandModuleTest.type(server, "vote ban 1.2.3.4 30", "You may specify only player numbers");
		// The 500 minutes asked for are held to 60 in the vote.
		CommandModuleTest.type(server, "vote ban 0 500", "Vote \"Ban player Alice for 60 minutes?\" initiated.");
		// Only one vote may run at a time.
		CommandModuleTest.type(server, "vote poll again", "there is already a vote in progress");

		// a ban that has run out lets the player's own rejoin in
		CommandModuleTest.type(server, "ban 0 0", "[ban] Kicked player Alice");
		CommandModuleTest.rejoined(alice);
		CommandModuleTest.type(server, "who", "0 Alice (127.0.0.1:");
	}
}
