package net.java.games.jogl;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the JOGL tessellator handle: the callbacks and the vertex data of the polygon
 * being built, for the stand-in GLU.
 */
public class GLUtesselator {
	GLUtesselatorCallback begin;
	GLUtesselatorCallback vertex;
	GLUtesselatorCallback end;
	final List vertices = new ArrayList();
}
