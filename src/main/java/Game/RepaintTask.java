/*
 * When run, fetches the given window's animator and starts it. The task holds no other state.
 */
package Game;

/**
 * Starts the window's animator
 */
class RepaintTask implements Runnable {
    private final GameWindow window;
    
    RepaintTask(GameWindow window) {
        this.window = window;
    }

    public final void run() {
        GameWindow.getAnimator(this.window).start();
    }
}
