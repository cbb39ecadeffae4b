package net.java.games.jogl;

import java.awt.Canvas;
import java.awt.EventQueue;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the JOGL canvas: a plain AWT canvas whose GL draws nothing. Each time it is shown
 * it calls its listeners' init and reshape on the event thread; after that, display() calls their
 * display, and a resize calls their reshape. Key and mouse listeners are the canvas's own.
 */
public class GLCanvas extends Canvas implements GLDrawable {
	private final GL gl = new GL();
	private final GLU glu = new GLU();
	private final List listeners = new ArrayList();
	private final Object lock = new Object();
	private boolean initialized;

	GLCanvas() {
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				fireReshape();
			}
		});
	}

	public void addGLEventListener(GLEventListener listener) {
		synchronized (lock) {
			listeners.add(listener);
		}
	}

	public GL getGL() {
		return gl;
	}

	public GLU getGLU() {
		return glu;
	}

	public void addNotify() {
		super.addNotify();
		synchronized (lock) {
			initialized = false;
		}
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				fireInit();
			}
		});
	}

	private void fireInit() {
		synchronized (lock) {
			if (initialized || !isDisplayable())
				return;
			initialized = true;
			for (int i = 0; i < listeners.size(); i++)
				((GLEventListener) listeners.get(i)).init(this);
		}
		fireReshape();
	}

	private void fireReshape() {
		synchronized (lock) {
			if (!initialized)
				return;
			for (int i = 0; i < listeners.size(); i++)
				((GLEventListener) listeners.get(i)).reshape(this, 0, 0, getWidth(), getHeight());
		}
	}

	public void display() {
		synchronized (lock) {
			if (!initialized)
				return;
			for (int i = 0; i < listeners.size(); i++)
				((GLEventListener) listeners.get(i)).display(this);
		}
	}

	/**
	 * Ignored in this stub; in JOGL it ties rendering of the drawable to the given thread.
	 */
	public void setRenderingThread(Thread currentThreadOrNull) {
	}

	public void setNoAutoRedrawMode(boolean noAutoRedraws) {
	}
}
