/*
 * Every drawing and state call here has an empty body, unlike OpenGL, which renders and keeps
 * state; the only working call hands out texture names.
 */
package net.java.games.jogl;

import java.nio.Buffer;

/**
 * Stand-in for the JOGL OpenGL binding: every call draws nothing. The constants carry their real
 * OpenGL values; glGenTextures hands out distinct nonzero names.
 */
public class GL {
	public static final int GL_POINTS = 0x0000;
	public static final int GL_LINES = 0x0001;
	public static final int GL_LINE_LOOP = 0x0002;
	public static final int GL_TRIANGLES = 0x0004;
	public static final int GL_QUADS = 0x0007;
	public static final int GL_GEQUAL = 0x0206;
	public static final int GL_SRC_ALPHA = 0x0302;
	public static final int GL_ONE_MINUS_SRC_ALPHA = 0x0303;
	public static final int GL_LINE_SMOOTH = 0x0B20;
	public static final int GL_DEPTH_TEST = 0x0B71;
	public static final int GL_ALPHA_TEST = 0x0BC0;
	public static final int GL_BLEND = 0x0BE2;
	public static final int GL_PERSPECTIVE_CORRECTION_HINT = 0x0C50;
	public static final int GL_LINE_SMOOTH_HINT = 0x0C52;
	public static final int GL_POLYGON_SMOOTH_HINT = 0x0C53;
	public static final int GL_TEXTURE_2D = 0x0DE1;
	public static final int GL_NICEST = 0x1102;
	public static final int GL_COMPILE = 0x1300;
	public static final int GL_UNSIGNED_BYTE = 0x1401;
	public static final int GL_MODELVIEW = 0x1700;
	public static final int GL_PROJECTION = 0x1701;
	public static final int GL_RGB = 0x1907;
	public static final int GL_RGBA = 0x1908;
	public static final int GL_FLAT = 0x1D00;
	public static final int GL_MODULATE = 0x2100;
	public static final int GL_TEXTURE_ENV_MODE = 0x2200;
	public static final int GL_TEXTURE_ENV = 0x2300;
	public static final int GL_NEAREST = 0x2600;
	public static final int GL_LINEAR = 0x2601;
	public static final int GL_TEXTURE_MAG_FILTER = 0x2800;
	public static final int GL_TEXTURE_MIN_FILTER = 0x2801;
	public static final int GL_TEXTURE_WRAP_S = 0x2802;
	public static final int GL_TEXTURE_WRAP_T = 0x2803;
	public static final int GL_CLAMP = 0x2900;
	public static final int GL_REPEAT = 0x2901;
	public static final int GL_COLOR_BUFFER_BIT = 0x4000;
	public static final int GL_RGBA2 = 0x8055;

	private int lastTextureName;

	/**
	 * Names count up from 1 and are never reused, because glDeleteTextures here frees nothing,
	 * unlike OpenGL, which may hand deleted names out again; a negative n here does nothing
	 * instead of setting GL_INVALID_VALUE.
	 */
	public synchronized void glGenTextures(int n, int[] textures) {
		for (int i = 0; i < n; i++)
			textures[i] = ++lastTextureName;
	}

	public void glDeleteTextures(int n, int[] textures) {}
	public void glBindTexture(int target, int texture) {}
	public void glTexParameteri(int target, int pname, int param) {}
	public void glTexEnvi(int target, int pname, int param) {}
	public void glTexImage2D(int target, int level, int internalFormat, int width, int height, int border, int format, int type, Buffer pixels) {}
	public void glEnable(int cap) {}
	public void glDisable(int cap) {}
	public void glBlendFunc(int sfactor, int dfactor) {}
	public void glAlphaFunc(int func, float ref) {}
	public void glShadeModel(int mode) {}
	public void glHint(int target, int mode) {}
	public void glLineWidth(float width) {}
	public void glViewport(int x, int y, int width, int height) {}
	public void glMatrixMode(int mode) {}
	public void glLoadIdentity() {}
	public void glPushMatrix() {}
	public void glPopMatrix() {}
	public void glTranslatef(float x, float y, float z) {}
	public void glScalef(float x, float y, float z) {}
	public void glScaled(double x, double y, double z) {}
	public void glRotated(double angle, double x, double y, double z) {}
	public void glBegin(int mode) {}
	public void glEnd() {}
	public void glVertex2i(int x, int y) {}
	public void glTexCoord2d(double s, double t) {}
	public void glTexCoord2f(float s, float t) {}
	public void glColor3d(double r, double g, double b) {}
	public void glColor3f(float r, float g, float b) {}
	public void glColor4d(double r, double g, double b, double a) {}
	public void glColor4f(float r, float g, float b, float a) {}
	public void glClearColor(float r, float g, float b, float a) {}
	public void glClear(int mask) {}
	public void glNewList(int list, int mode) {}
	public void glEndList() {}
	public void glCallList(int list) {}
	public void glDeleteLists(int list, int range) {}
	public void glFinish() {}
}
