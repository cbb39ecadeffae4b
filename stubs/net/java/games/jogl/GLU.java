/*
 * Quadrics, projections and mipmaps draw nothing here; the tessellator replays the collected
 * vertex data.
 */
package net.java.games.jogl;

import java.nio.Buffer;

/**
 * Stand-in for the JOGL GLU binding: quadrics, projections and mipmaps draw nothing. The
 * tessellator hands each polygon to its callbacks as one triangle fan, as GLU does for a
 * convex polygon. The constants carry their real GLU values.
 */
public class GLU {
	public static final int GLU_NONE = 100002;
	public static final int GLU_FILL = 100012;
	public static final int GLU_SILHOUETTE = 100013;
	public static final int GLU_TESS_BEGIN = 100100;
	public static final int GLU_TESS_VERTEX = 100101;
	public static final int GLU_TESS_END = 100102;

	private static final int GL_TRIANGLE_FAN = 0x0006;

	public GLUquadric gluNewQuadric() {
		return new GLUquadric();
	}

	public void gluQuadricNormals(GLUquadric quad, int normal) {}
	public void gluQuadricTexture(GLUquadric quad, boolean textureCoords) {}
	public void gluQuadricDrawStyle(GLUquadric quad, int drawStyle) {}
	public void gluDisk(GLUquadric quad, double inner, double outer, int slices, int loops) {}
	public void gluPartialDisk(GLUquadric quad, double inner, double outer, int slices, int loops, double start, double sweep) {}
	public void gluOrtho2D(double left, double right, double bottom, double top) {}

	public int gluBuild2DMipmaps(int target, int internalFormat, int width, int height, int format, int type, Buffer data) {
		return 0;
	}

	public GLUtesselator gluNewTess() {
		return new GLUtesselator();
	}

	public void gluTessCallback(GLUtesselator tess, int which, GLUtesselatorCallback callback) {
		if (which == GLU_TESS_BEGIN)
			tess.begin = callback;
		else if (which == GLU_TESS_VERTEX)
			tess.vertex = callback;
		else if (which == GLU_TESS_END)
			tess.end = callback;
	}

	public void gluBeginPolygon(GLUtesselator tess) {
		tess.vertices.clear();
	}

	public void gluTessVertex(GLUtesselator tess, double[] coords, Object data) {
		tess.vertices.add(data);
	}

	/**
	 * Each polygon of three or more vertices becomes one triangle fan, unlike GLU, which splits
	 * concave polygons and may call combineData.
	 */
	public void gluEndPolygon(GLUtesselator tess) {
		if (tess.vertices.size() >= 3) {
			if (tess.begin != null)
				tess.begin.begin(GL_TRIANGLE_FAN);
			for (int i = 0; tess.vertex != null && i < tess.vertices.size(); i++)
				tess.vertex.vertex(tess.vertices.get(i));
			if (tess.end != null)
				tess.end.end();
		}
		tess.vertices.clear();
	}
}
