package net.java.games.jogl.util;

/**
 * Stand-in for the JOGL GLUT utilities; the game only creates one, so it holds nothing.
 */
public class GLUT {
}
