/*
 * Wraps one JOGL GL/GLU pair for 2D drawing. It owns a quadric for disks and ellipses, a
 * tessellator that feeds TessellationCallback, a texture manager and the current font, and it sets
 * fixed blending, alpha-test and flat-shading state. The static current holds the most recently
 * built renderer. A new renderer either tears down that renderer's GL resources, when it is not
 * active, or takes over its textures, when it is. Coordinates are logical units with the origin at
 * the top left, as set by setViewport. Display list ids come from startList, are released lazily
 * by markListReleased and are deleted in batches by compactDisplayLists.
 */
package Game;

import Resource.TMFont;
import shapes.CachedPolygon;
import Resource.SpriteImage;

import java.awt.GraphicsConfiguration;

import net.java.games.jogl.GL;
import net.java.games.jogl.GLU;
import net.java.games.jogl.GLUquadric;
import net.java.games.jogl.GLUtesselator;

public final class GLRenderer {

	public GL gl;
	public GLU glu;
	public GraphicsConfiguration graphicsConfig;

	// context specific data
	public GLUquadric quadric;
	public GLUtesselator tess;
	public Resource.TextureManager helper;
	/**
	 * Shared by every tessellate call; the tessellator's begin, vertex and end callbacks all go to
	 * this object, which is given this renderer.
	 */
	public Resource.TessellationCallback tessCallbacks;
	/**
	 * Null until setFont is first called, so the text and metrics methods need a setFont call
	 * before them.
	 */
	private TMFont font;

	/**
	 * Set to true by initState; when false, startList refuses to allocate and returns -1.
	 */
	private boolean displayLists;
	/**
	 * When false, tessellate passes no texture to the callbacks and leaves their transform as it
	 * was last set.
	 */
	private boolean tessellating;

	/**
	 * Last physical size applied. Both start at 0, so the first setViewport with any size other
	 * than 0 by 0 is applied.
	 */
	private int viewportWidth, viewportHeight;

	/**
	 * The next constructor reads this to decide whether to release or inherit the previous
	 * renderer's resources.
	 */
	public static GLRenderer current; // current context
	public boolean active;
	public boolean needsRestore;

	/**
	 * Indexed by display list id: listUsed marks ids handed out, and listPending marks ids that
	 * were released but not yet deleted from GL. Id 0 is never used, and both arrays grow together
	 * in allocList.
	 */
	private boolean[] listUsed = new boolean[1024];
	private boolean[] listPending = new boolean[1024];
	/**
	 * listCount counts allocated ids and pendingRelease counts marked ids; compactDisplayLists
	 * compares the two.
	 */
	private int listCount, pendingRelease;

	public GLRenderer(GL gl, GLU glu, GraphicsConfiguration gc) {
		// An inactive previous renderer has its fonts, textures, polygon caches and display lists
		// released on its own GL, and it is flagged needsRestore.
		if (current != null && !current.active) {
			current.releaseContext(); // release fonts and context resources
		}

		this.gl = gl;
		this.glu = glu;
		graphicsConfig = gc;

		// The texture manager must exist before transferFrom, which moves the old textures into
		// it.
		helper = new Resource.TextureManager(gl, glu);
		createQuadric();
		createTessellator();
		initState();
		// For an active previous renderer, its fonts are released from the font manager and its
		// textures are moved into this renderer's manager.
		if (current != null && current.active) {
			transferFrom(current);
		}
		current = this;
	}

	private void releaseContext() {
		// Only ever called as current.releaseContext(), so current and this are the same object,
		// and needsRestore below is set on it.
		Resource.TMFontManager.release(current);
		current.helper.deleteAll();
		CachedPolygon.clearCaches();
		// Deletes every allocated display list and resets listCount to 0.
		freeLists(true);
		needsRestore = true;
	}

	private void transferFrom(GLRenderer old) {
		System.out.println("Transferring old graphics!");
		Resource.TMFontManager.release(old);
		old.helper.moveTo(helper);
	}

	private void createQuadric() {
		quadric = glu.gluNewQuadric();
		// Disks are drawn flat and untextured, so no normals or texture coordinates are generated.
		glu.gluQuadricNormals(quadric, GLU.GLU_NONE);
		glu.gluQuadricTexture(quadric, false);
	}

	private void createTessellator() {
		tessCallbacks = new Resource.TessellationCallback(this);
		tess = glu.gluNewTess();
		glu.gluTessCallback(tess, GLU.GLU_TESS_BEGIN, tessCallbacks);
		glu.gluTessCallback(tess, GLU.GLU_TESS_VERTEX, tessCallbacks);
		glu.gluTessCallback(tess, GLU.GLU_TESS_END, tessCallbacks);
	}

	/**
	 * Called by the constructor and public so the fixed state can be applied again. It turns the
	 * depth test off, blends by source alpha, drops fragments under 0.05 alpha, and turns display
	 * lists and tessellation on.
	 */
	public final void initState() {
		gl.glDisable(GL.GL_DEPTH_TEST);
		gl.glEnable(GL.GL_BLEND);
		gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);

		gl.glEnable(GL.GL_ALPHA_TEST);
		gl.glAlphaFunc(GL.GL_GEQUAL, 0.05f);

		gl.glShadeModel(GL.GL_FLAT);

		setClearColor(0f, 0f, 0f);
		gl.glHint(GL.GL_POLYGON_SMOOTH_HINT, GL.GL_NICEST);
		gl.glHint(GL.GL_LINE_SMOOTH_HINT, GL.GL_NICEST);
		gl.glHint(GL.GL_PERSPECTIVE_CORRECTION_HINT, GL.GL_NICEST);

		gl.glLineWidth(1f);
		setUseDisplayList(true);
		setTessellating(true);
	}

	public final void setViewport(int width, int height, int logicalWidth, int logicalHeight) {
		// When the logical sizes sum to 0, for example 0 by 0, nothing is applied or recorded.
		if (logicalWidth + logicalHeight == 0) {
			return;
		}
		// Only width and height are compared and stored as the size; the logical size sets the
		// ortho extent, so a change in the logical size alone is ignored.
		if (viewportWidth == width && viewportHeight == height) {
			return;
		}
		viewportWidth = width;
		viewportHeight = height;

		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL.GL_PROJECTION);
		gl.glLoadIdentity();
		// Bottom and top are swapped so y grows downward from the top-left corner. For example, a
		// 640 by 480 logical area in a 1280 by 960 viewport draws each logical unit as 2 pixels.
		glu.gluOrtho2D(0, logicalWidth, logicalHeight, 0);

		gl.glMatrixMode(GL.GL_MODELVIEW);
		// Leaves the modelview matrix current and empty, which translate and the push methods
		// build on.
		loadIdentity();
	}

	private void loadIdentity() {
		gl.glLoadIdentity();
	}

	private void setDrawStyle(boolean filled) {
		// The style is stored in the shared quadric, so drawPartialDisk draws with whichever style
		// the last ellipse call set.
		glu.gluQuadricDrawStyle(quadric, (filled) ? GLU.GLU_FILL : GLU.GLU_SILHOUETTE);
	}

	public final void drawPartialDisk(int innerRadius, int outerRadius,
			int slices, int loops, int startAngle, int sweepAngle) {
		glu.gluPartialDisk(quadric, innerRadius, outerRadius, slices, loops, startAngle, sweepAngle);
	}

	public final void drawLine(int x1, int y1, int x2, int y2) {
		gl.glBegin(GL.GL_LINES);
		gl.glVertex2i(x1, y1);
		gl.glVertex2i(x2, y2);
		gl.glEnd();
	}

	public final void drawOutlineEllipse(int x, int y, int w, int h) {
		gl.glEnable(GL.GL_LINE_SMOOTH);
		drawEllipse(false, x, y, w, h);
		gl.glDisable(GL.GL_LINE_SMOOTH);
	}

	public final void fillEllipse(int x, int y, int w, int h) {
		drawEllipse(true, x, y, w, h);
	}

	public final void drawEllipse(boolean filled, int x, int y, int w, int h) {
		setDrawStyle(filled);

		// Moves to the ellipse centre using integer halves, so odd sizes round down, then
		// stretches x by w/h so that a disk of radius h/2 becomes w wide.
		pushTranslate(x + w / 2, y + h / 2);
		float aspect = (float) w / h;
		float radius = Math.max(w, h) / 2f;
		gl.glScalef(aspect, 1, 0.0f);
		// Slice count grows with the square root of the larger radius. Example: w 100 and h 50
		// give aspect 2, radius 50 and 10 + 7 = 17 slices, and a disk of radius 25 is stretched to
		// 50 horizontally.
		glu.gluDisk(quadric, 0.0, h / 2, 10 + (int)Math.sqrt(radius), 1);

		// Restores the matrix saved by pushTranslate, so callers see no change.
		popMatrix();
	}

	public final void drawLineStrip(int[] xPoints, int[] yPoints) {
		// Line smoothing is on only for this loop, which joins the last point back to the first;
		// yPoints must be at least as long as xPoints.
		gl.glEnable(GL.GL_LINE_SMOOTH);
		gl.glBegin(GL.GL_LINE_LOOP);
		for (int i = 0; i < xPoints.length; i++) {
			gl.glVertex2i(xPoints[i], yPoints[i]);
		}
		gl.glEnd();
		gl.glDisable(GL.GL_LINE_SMOOTH);
	}

	public final void tessellate(int[] x, int[] y) {
		tessellate(x, y, null);
	}

	public final void tessellate(int[] x, int[] y, SpriteImage image) {
		tessellate(x, y, image, 0, 0, 0, 1.0);
	}

	public final void tessellate(int[] x, int[] y, SpriteImage image, int originX, int originY, int rotate, double scale) {
		if (tessellating) {
			tessCallbacks.setTexture(image);
			tessCallbacks.setTransform(originX, originY, rotate, scale);
		} else {
			tessCallbacks.setTexture(null);
		}

		glu.gluBeginPolygon(tess);
		for (int i = 0; i < x.length; i++) {
			// Each vertex gets new arrays because GLU keeps the coordinate references until
			// gluEndPolygon; the int pair is the data handed back to the vertex callback.
			glu.gluTessVertex(tess, new double[] { x[i], y[i], 0.0 }, new int[] { x[i], y[i] });
		}
		glu.gluEndPolygon(tess);
	}

	public final void drawRect(int x, int y, int w, int h) {
		// Outlines the rectangle, then plots its top-left corner again as a single point.
		drawPolygon(GL.GL_LINE_LOOP, x, y, w, h);
		gl.glBegin(GL.GL_POINTS);
		gl.glVertex2i(x, y);
		gl.glEnd();
	}

	public final void drawQuad(int x, int y, int w, int h) {
		drawPolygon(GL.GL_QUADS, x, y, w, h);
	}

	public final void drawPolygon(int drawStyle, int x, int y, int w, int h) {
		// Vertices run clockwise on screen from (x, y) to (x, y + h); drawStyle is any glBegin
		// mode, such as the line loop and quads used above.
		gl.glBegin(drawStyle);
		gl.glVertex2i(x, y);
		gl.glVertex2i(x + w, y);
		gl.glVertex2i(x + w, y + h);
		gl.glVertex2i(x, y + h);
		gl.glEnd();
	}

	public final void drawLines(int[] xPoints, int[] yPoints) {
		drawPrimitive(GL.GL_LINE_LOOP, xPoints, yPoints);
	}

	public final void drawTriangles(int[] xPoints, int[] yPoints) {
		drawPrimitive(GL.GL_TRIANGLES, xPoints, yPoints);
	}

	public final void drawPrimitive(int mode, int[] xPoints, int[] yPoints) {
		// Only the first three points are used, so each array needs at least three entries.
		// Through drawLines this draws a triangle outline.
		gl.glBegin(mode);
		gl.glVertex2i(xPoints[0], yPoints[0]);
		gl.glVertex2i(xPoints[1], yPoints[1]);
		gl.glVertex2i(xPoints[2], yPoints[2]);
		gl.glEnd();
	}

	public final int getFontHeight() {
		return font.getHeight();
	}

	public final int stringWidth(String text) {
		return font.stringWidth(text);
	}

	public final int[] getCharBounds(String text) {
		return font.getCharBounds(text);
	}

	public final void drawTextAt(int x, int y, String text) {
		drawTextAtXY(text, x, y);
	}

	public final void drawTextAtXY(String text, int x, int y) {
		font.render(this, text, x, y);
	}

	public final void drawText(String text) {
		font.render(this, text);
	}

	public final void setFont(String name) {
		// The font is looked up only when the name differs from the current font's id, so
		// repeating the same name every frame costs one string compare.
		if (font == null || !name.equals(font.getID())) {
			font = Resource.TMFontManager.getFont(this, name);
		}
	}

	public final void setColor4d(double r, double g, double b, double a) {
		gl.glColor4d(r, g, b, a);
	}

	public final void setColor3d(double r, double g, double b) {
		gl.glColor3d(r, g, b);
	}

	public final void setColor3f(float r, float g, float b) {
		gl.glColor3f(r, g, b);
	}

	public final void setColor4f(float r, float g, float b, float a) {
		gl.glColor4f(r, g, b, a);
	}

	public final void setColor(Color2 color) {
		setColor4f(color.red, color.green, color.blue, color.alpha);
	}

	public final void setClearColor(Color2 color) {
		setClearColor(color.red, color.green, color.blue);
	}

	public final void setClearColor(float r, float g, float b) {
		// The alpha of the clear colour is always 0.
		gl.glClearColor(r, g, b, 0f);
	}

	public final void clearScreen() {
		gl.glClear(GL.GL_COLOR_BUFFER_BIT);
	}

	public final void translate(int x, int y) {
		gl.glTranslatef(x, y, 0.0f);
	}

	public final void resetTranslate(int x, int y) {
		// Drops every earlier modelview transform before translating, unlike translate, which adds
		// to them.
		loadIdentity();
		gl.glTranslatef(x, y, 0.0f);
	}

	public final void pushResetTranslate(int x, int y) {
		// Must be matched by popMatrix to bring back the saved transforms.
		gl.glPushMatrix();
		loadIdentity();
		gl.glTranslatef(x, y, 0.0f);
	}

	public final void pushMatrix() {
		gl.glPushMatrix();
	}

	public final void pushTranslate(int x, int y) {
		pushMatrix();
		gl.glTranslatef(x, y, 0.0f);
	}

	public final void popMatrix() {
		gl.glPopMatrix();
	}

	public final void scale(double x, double y) {
		gl.glScaled(x, y, 0.0);
	}

	public final void rotate(double angle) {
		// The angle is in degrees about the z axis, so it turns within the drawing plane.
		gl.glRotated(angle, 0.0, 0.0, 1.0);
	}

	/*
	 * Display list code
	 */

	public final boolean useDisplayList() {
		return displayLists;
	}

	public final void setUseDisplayList(boolean use) {
		displayLists = use;
	}

	public final boolean isTessellating() {
		return tessellating;
	}

	public final void setTessellating(boolean tess) {
		tessellating = tess;
	}

	public final void printListStats() {
		System.out.println("res=" + listCount + " (" + pendingRelease + " pending release)");
	}

	public final void compactDisplayLists() {
		// Compacts only when more than a tenth of the allocated ids are pending; with 50 lists, 6
		// must be pending. Below 10 lists the threshold is 0, so any pending id triggers it.
		if (pendingRelease > listCount / 10) {
			freeLists(false);
			pendingRelease = 0;
		}
	}

	// deletes each run of used (freeAll) or pending lists in one call
	private void freeLists(boolean freeAll) {
		// Starts at 1 because list id 0 is never allocated. A run may reach the array end.
		for (int i = 1; i < listUsed.length; i++) {
			// j is the run start. After the inner loop i is one past the run's end, and the for
			// loop's i++ then skips that unflagged id.
			int j = i;
			if (freeAll) {
				while (i < listUsed.length && listUsed[i]) {
					i++;
				}
			} else {
				while (i < listPending.length && listPending[i]) {
					i++;
				}
			}
			if (i > j) {
				// Example: pending ids 3, 4, 5 and 9 give glDeleteLists(3, 3) and then
				// glDeleteLists(9, 1).
				gl.glDeleteLists(j, i - j);
				// Both flags are cleared, so a freed id can be reused by allocList and is no
				// longer pending.
				for (int k = j; k < i; k++) {
					listUsed[k] = false;
					listPending[k] = false;
				}
				// In freeAll mode the count is instead zeroed once, after the loop.
				if (!freeAll) {
					listCount -= i - j;
				}
			}
		}
		if (freeAll) {
			listCount = 0;
		}
	}

	private int allocList() {
		int len = listUsed.length;
		// First fit from id 1, so the lowest free id is reused.
		for (int i = 1; i < len; i++) {
			if (!listUsed[i]) {
				listCount++;
				listUsed[i] = true;
				return i;
			}
		}
		System.out.println("Expanding list_res (" + len + " was insufficient)");
		// When every id is taken the tables double, and the old length becomes the new id; for
		// example, 1024 is returned with 2048-entry tables.
		boolean[] used = new boolean[len * 2];
		boolean[] pending = new boolean[len * 2];
		System.arraycopy(listUsed, 0, used, 0, len);
		System.arraycopy(listPending, 0, pending, 0, len);
		used[len] = true;
		listUsed = used;
		listPending = pending;
		return len;
	}

	public final void markListReleased(int listID) {
		// Only allocated ids are marked, and each only once, so repeated releases do not inflate
		// pendingRelease. The list stays in GL until compactDisplayLists deletes it.
		if (listUsed[listID]) {
			if (!listPending[listID]) {
				listPending[listID] = true;
				pendingRelease++;
			}
		}
	}

	public final int startList() {
		// Callers must check for -1, which is returned with a stack dump whenever display lists
		// are turned off.
		if (!useDisplayList()) {
			Thread.dumpStack();
			System.err.println("[error] display lists are disabled");
			return -1;
		}
		int id = allocList();
		// Commands issued after this are recorded into the list, not drawn, until endList; GL
		// allows no second glNewList before then.
		gl.glNewList(id, GL.GL_COMPILE);
		return id;
	}

	public final void endList() {
		gl.glEndList();
	}

	public final void callList(int listID) {
		gl.glCallList(listID);
	}
}
