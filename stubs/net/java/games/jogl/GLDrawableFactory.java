package net.java.games.jogl;

/**
 * Stand-in for the JOGL factory: it makes stand-in canvases that draw nothing.
 */
public class GLDrawableFactory {
	private static final GLDrawableFactory factory = new GLDrawableFactory();

	public static GLDrawableFactory getFactory() {
		return factory;
	}

	public GLCanvas createGLCanvas(GLCapabilities capabilities) {
		return new GLCanvas();
	}
}
