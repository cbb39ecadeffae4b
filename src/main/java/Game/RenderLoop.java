/*
 * Body of the animator's thread. It claims the drawable as its rendering thread and turns off
 * automatic redraw, then runs game frames until a stop is requested. An exception from a frame is
 * printed and the loop goes on. On exit it restores redraw, releases the rendering thread, clears
 * the animator's thread reference and wakes one thread waiting on the animator.
 */
package Game;

class RenderLoop implements Runnable {
    private final Animator animator;

    RenderLoop(Animator animator) {
        this.animator = animator;
    }

    public final void run() {
        boolean locked = false;
        try {
            Animator.getDrawable(animator).setRenderingThread(Thread.currentThread());
            locked = true;
            Animator.getDrawable(animator).setNoAutoRedrawMode(true);
            while (!Animator.isStopRequested(animator)) {
                locked = false;
                try {
                    Animator.getGameMain(animator).runFrame();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                locked = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Animator.setStopRequested(animator, false);
            Animator.getDrawable(animator).setNoAutoRedrawMode(false);
            try {
                // The rendering thread is released once claimed, unless a frame ended in an error
                // (which has released it already).
                if (locked) Animator.getDrawable(animator).setRenderingThread(null);
            } finally {
                // The thread field is cleared before notify, under the animator's monitor, so the
                // woken waiter already sees it as null.
                synchronized(animator){
                    Animator.setThread(animator, null);
                    animator.notify();
                }
            }
        }
    }
}
