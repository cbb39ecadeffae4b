/*
 * Runnable that calls GameMain.runMain with the GameMain it was given.
 */
package Game;

class MainRunnable implements Runnable {

	private final GameMain main;

	MainRunnable(GameMain main) {
		this.main = main;
	}

	public final void run() {
		GameMain.runMain(main);
	}
}
