package net.java.games.jogl;

import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Stand-in for the JOGL drawable: a component with a GL and GLU that renders nothing.
 */
public interface GLDrawable {
	GL getGL();

	GLU getGLU();

	void display();

	void setRenderingThread(Thread currentThreadOrNull);

	void setNoAutoRedrawMode(boolean noAutoRedraws);

	void addKeyListener(KeyListener listener);

	void addMouseListener(MouseListener listener);

	void addMouseMotionListener(MouseMotionListener listener);
}
