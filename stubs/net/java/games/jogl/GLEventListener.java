package net.java.games.jogl;

import java.util.EventListener;

/**
 * Stand-in for the JOGL listener that a GLCanvas calls to set up and draw its frames.
 */
public interface GLEventListener extends EventListener {
	void init(GLDrawable drawable);

	void reshape(GLDrawable drawable, int x, int y, int width, int height);

	void display(GLDrawable drawable);

	void displayChanged(GLDrawable drawable, boolean modeChanged, boolean deviceChanged);
}
