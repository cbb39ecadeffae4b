/*
 * Runs rendering on a thread of its own instead of the base JOGL animator's thread. start()
 * creates a RenderLoop task once, reuses it, and runs it on a new thread. stop() raises a flag and
 * then waits. The package-level static accessors give other code in the package the drawable, the
 * game object and the stop flag. They also let that code clear the flag and the thread, which is
 * how stop() learns the loop has ended.
 */
package Game;

import net.java.games.jogl.GLDrawable;
import net.java.games.jogl.GLException;

public class Animator extends net.java.games.jogl.Animator {    
    private GameMain gameMain;
    private GLDrawable drawable;
    private Runnable task;   
    private Thread thread;
    private boolean stopRequested;

    public Animator(GLDrawable drawable, GameMain gameMain) {
        super(drawable);
        this.gameMain = gameMain;
        this.drawable = drawable;
        
    }

    public final synchronized boolean isRunning() {
        return this.thread != null;
    }

    public final synchronized void start() {
        if (this.thread != null) {
            throw new GLException("Already started");
        } else {
            if (this.task == null) {
                this.task = new RenderLoop(this);
            }

            this.thread = new Thread(this.task);           
            
            this.thread.start();
        }
    }

    public final synchronized void stop() {
        if (!this.isRunning()) return;
        
        this.stopRequested = true;
        // Blocks until the flag or the thread reference is cleared and this monitor is notified.
        // Interrupts are swallowed, so the wait carries on after one.
        while(this.stopRequested && this.thread != null) {
            try {
                this.wait();
            } catch (InterruptedException ie) {}
        }        
    }    
    

    static final GLDrawable getDrawable(Animator animator) {
        return animator.drawable;
    }

    static final boolean isStopRequested(Animator animator) {
        return animator.stopRequested;
    }

    static final GameMain getGameMain(Animator animator) {
        return animator.gameMain;
    }
    
    static final boolean setStopRequested(Animator animator, boolean value) {
        return animator.stopRequested = value;
    }

    static final Thread setThread(Animator animator, Thread value) {
        return animator.thread = value;
    }   
}
