package net.java.games.jogl;

/**
 * Stand-in for the JOGL runtime exception.
 */
public class GLException extends RuntimeException {
	public GLException(String message) {
		super(message);
	}
}
