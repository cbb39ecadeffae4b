package net.java.games.jogl;

/**
 * Stand-in for the JOGL animator. The game's Game.Animator extends it, keeps the drawable and
 * runs its own render thread, so the stand-in needs nothing more.
 */
public class Animator {
	public Animator(GLDrawable drawable) {
	}
}
