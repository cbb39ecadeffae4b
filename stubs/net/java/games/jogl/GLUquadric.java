package net.java.games.jogl;

/**
 * Stand-in for the JOGL quadric handle; the stand-in GLU draws nothing with it.
 */
public class GLUquadric {
}
