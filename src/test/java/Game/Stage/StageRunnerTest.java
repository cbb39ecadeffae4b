package Game.Stage;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.After;
import org.junit.Test;

import Game.Engine;
import Game.Programs;
import LevelEdit.Levels;

/** The level's rules on a team map, in a client that joined a dedicated server. */
public class StageRunnerTest {
	@After
	public void stop() {
		Programs.stopAll();
	}

	@Test
	public void theRewardOnATeamMapCountsOnlyPlanesOnATeam() throws Exception {
		File dir = Programs.folder("stage-runner");
		// Writes the team map into the folder the server runs in.
		Levels.teamMap(dir, "duel");
		int port = Programs.freePort();
		// Nothing listens on the matchmaker port given here.
		Programs.server(dir, port, Programs.freePort(), "map_list=duel\nnotify_master=false\nbackground=true\n");
		Engine alice = Programs.join("Alice", port);
		// Alice alone on her team, the other team empty, and seven empty slots (on no team)
		synchronized (alice) {
			// Only Alice counts, so the ratio is 1 of 1; counting the empty slots would lower it.
			assertEquals(1.0, alice.levelManager.runner.teamRatio(), 0.0);
		}
	}
}
