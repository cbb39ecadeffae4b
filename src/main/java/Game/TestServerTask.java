package Game;

/**
 * Starts the -host test server through GameMain.runTestServer, so it can be given to a thread.
 */
class TestServerTask implements Runnable {

	/**
	 * Held only to be handed to the static GameMain.runTestServer.
	 */
	private final GameMain main;

	TestServerTask(GameMain main) {
		this.main = main;
	}

	public final void run() {
		GameMain.runTestServer(main);
	}
}
