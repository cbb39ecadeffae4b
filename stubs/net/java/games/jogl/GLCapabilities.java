package net.java.games.jogl;

/**
 * Stand-in for the JOGL capabilities request; the stand-in canvas draws nothing, so it asks for
 * nothing.
 */
public class GLCapabilities {
	public void setHardwareAccelerated(boolean hardwareAccelerated) {
	}
}
