/*
 * Owns the OpenGL canvas and the AWT frame that holds it. It switches between an 800x600 window
 * and full screen by throwing the frame away and building a new one. JOGL calls init, reshape and
 * display on this object. init makes the GLRenderer that getRenderer waits for, and display draws
 * through whatever Engine renderFrame last handed over while keeping an FPS string. Key and mouse
 * events from the frame and drawable go to GameMain, and each mouse event is tagged with a number
 * from 0 to 6.
 */
package Game;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

import net.java.games.jogl.GL;
import net.java.games.jogl.GLCanvas;
import net.java.games.jogl.GLCapabilities;
import net.java.games.jogl.GLDrawable;
import net.java.games.jogl.GLDrawableFactory;
import net.java.games.jogl.GLEventListener;
import net.java.games.jogl.GLU;

import timing.HighResTimer;

public final class GameWindow
		implements
			GLEventListener,
			KeyListener,
			MouseListener,
			MouseMotionListener {
	private final GameMain game;
	private Cursor defaultCursor;
	private DisplayMode originalDisplayMode;
	private boolean fullScreenSupported;
	private boolean fullScreen;
	private GraphicsDevice graphicsDevice;
	private GraphicsConfiguration graphicsConfig;
	private DisplayMode fullScreenMode;
	private GLDrawable drawable;
	private GLCanvas canvas;
	private Animator animator;
	private GLRenderer renderer;
	private Frame frame;
	/**
	 * Blank 1 by 1 image used as the cursor picture, so the pointer is invisible.
	 */
	private static final BufferedImage blankImage = new BufferedImage(1, 1,
			BufferedImage.TYPE_4BYTE_ABGR);
	private boolean clearPending;
	private double currentTime;
	/**
	 * Start of the current FPS sample window, in HighResTimer milliseconds.
	 */
	private double lastFpsTime;
	private int frameCount;
	public String fpsText = "FPS ";
	/**
	 * Set by renderFrame just before display runs.
	 */
	private Engine frameHandler;
	/**
	 * Where a shift-press started, in canvas coordinates, so mouseReleased can move the frame by
	 * the drag distance.
	 */
	private int dragStartX;
	private int dragStartY;

	/**
	 * The full-screen mode keeps the screen's current bit depth and asks only for 800x600; the
	 * frame itself is built later by rebuild.
	 */
	public GameWindow(GameMain game) {
		this.game = game;

		GLCapabilities capabilities = new GLCapabilities();
		capabilities.setHardwareAccelerated(true);
		this.canvas = GLDrawableFactory.getFactory().createGLCanvas(
				capabilities);
		this.canvas.setSize(800, 600);
		this.canvas.setIgnoreRepaint(true);
		this.canvas.addGLEventListener(this);
		System.gc();
		this.graphicsDevice = GraphicsEnvironment.getLocalGraphicsEnvironment()
				.getDefaultScreenDevice();
		this.graphicsConfig = this.graphicsDevice.getDefaultConfiguration();
		this.originalDisplayMode = this.graphicsDevice.getDisplayMode();
		this.fullScreenMode = new DisplayMode(800, 600, this.originalDisplayMode
				.getBitDepth(), DisplayMode.REFRESH_RATE_UNKNOWN);
		this.fullScreenSupported = this.fullScreenMode != null
				&& this.graphicsDevice.isFullScreenSupported();
		if (!this.fullScreenSupported)
			System.out.println("Full screen not supported!");
		this.animator = new Animator(this.canvas, game);
	}

	/**
	 * Blocks the caller, polling every 10 ms, until init has created the renderer; interruptions
	 * are swallowed and polling continues.
	 */
	public final GLRenderer getRenderer() {
		while (this.renderer == null)
			try {
				Thread.sleep(10L);
			} catch (Exception e) {
			}
		return this.renderer;
	}

	public final void hideCursor() {
		if (this.frame != null)
			this.frame.setCursor(this.frame.getToolkit().createCustomCursor(
					blankImage, new Point(0, 0), "name"));
	}

	public final void showCursor() {
		if (this.frame != null)
			this.frame.setCursor(this.defaultCursor);
	}

	/**
	 * setUndecorated only works on a frame that is not yet displayable, so this runs on the fresh
	 * frame from rebuild before the frame is shown.
	 */
	private final void enterFullScreen() {
		this.frame.setUndecorated(true);
		hideCursor();
		this.graphicsDevice.setFullScreenWindow(this.frame);
		// A screen without an 800x600 mode (such as a virtual display) keeps its own mode.
		try {
			this.graphicsDevice.setDisplayMode(this.fullScreenMode);
		} catch (IllegalArgumentException e) {
			System.out.println("Full screen keeps the display mode: " + e.getMessage());
		}
		this.fullScreen = true;
	}

	/**
	 * Packing makes the frame displayable so its insets are known. The size then adds the insets
	 * so the canvas area stays 800x600, and the frame is centred by taking half of 800 and 600 off
	 * the screen centre.
	 */
	private final void showWindowed() {
		this.frame.setUndecorated(false);
		showCursor();
		this.frame.pack();
		Insets insets = this.frame.getInsets();
		this.frame.setSize(800 + insets.left + insets.right, 600
				+ insets.top + insets.bottom);
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		int x = screenSize.width / 2 - 400;
		int y = screenSize.height / 2 - 300;
		this.frame.setLocation(x, y);
		this.frame.show();
		this.fullScreen = false;
	}

	/**
	 * Focus traversal keys are disabled so Tab reaches the key listener instead of moving focus.
	 * The default cursor is captured only from the first frame, and showCursor restores that one.
	 */
	private void createFrame() {
		this.frame = new Frame("Altitude");
		this.frame.setBackground(Color.darkGray);
		this.frame.add(this.canvas);
		this.frame.setFocusTraversalKeysEnabled(false);
		this.frame.addKeyListener(this);
		this.frame.addWindowListener(new WindowCloseHandler(this));
		this.frame.setIgnoreRepaint(true);
		this.frame.setResizable(false);
		if (this.defaultCursor == null)
			this.defaultCursor = this.frame.getCursor();
	}

	public final void toggleFullScreen() {
		rebuild(!this.fullScreen);
	}

	/**
	 * Stops the animator before disposing the old frame. A fresh frame is needed because its
	 * decoration can't change once it is displayable. Full screen falls back to windowed when the
	 * device does not support it.
	 */
	public final void rebuild(boolean wantFullScreen) {
		if (this.frame != null) {
			this.animator.stop();
			this.frame.dispose();
		}
		createFrame();
		if (wantFullScreen && this.fullScreenSupported)
			enterFullScreen();
		else
			showWindowed();
		startRepaintThread();
	}

	/**
	 * Leaves full-screen mode before hiding the frame.
	 */
	public final void hideWindow() {
		if (this.frame != null) {
			this.graphicsDevice.setFullScreenWindow(null);
			this.frame.setVisible(false);
		}
	}

	private final void startRepaintThread() {
		new Thread(new RepaintTask(this)).start();
	}

	public final boolean hasFocus() {
		return this.frame != null
				&& (this.frame.hasFocus() || this.canvas.hasFocus());
	}

	public final boolean isFullScreen() {
		return this.fullScreen;
	}

	public final void clearFrameHandler() {
		this.frameHandler = null;
	}

	public final void stopAnimator() {
		this.animator.stop();
	}

	/**
	 * A new GLRenderer is made on every init, replacing the previous one.
	 */
	public final void init(GLDrawable drawable) {
		GL gl = drawable.getGL();
		GLU glu = drawable.getGLU();
		// The listeners go on the drawable once; a later init on the same canvas keeps them.
		boolean listening = this.drawable == drawable;
		this.drawable = drawable;
		this.renderer = new GLRenderer(gl, glu, this.graphicsConfig);
		if (!listening) {
			drawable.addKeyListener(this);
			drawable.addMouseListener(this);
			drawable.addMouseMotionListener(this);
		}
	}

	/**
	 * Passes the real size together with the fixed 800x600 design size to the renderer.
	 */
	public final void reshape(GLDrawable drawable, int x, int y, int width,
			int height) {
		this.renderer.setViewport(width, height, 800, 600);
	}

	/**
	 * Does nothing until init has supplied a drawable; otherwise it stores the handler, which
	 * display then uses.
	 */
	public final void renderFrame(Engine frameHandler) {
		if (this.drawable == null)
			return;
		this.frameHandler = frameHandler;
		this.drawable.display();
	}

	/**
	 * Normally each frame goes through the stored handler and ends with glFinish, so drawing
	 * completes before returning; when clearPending is set the frame instead paints a dark grey
	 * 800x600 quad. The FPS text is refreshed once 500 ms have passed: 30 frames in 500 ms give
	 * round(1000 / 500 * 30) = 60. The count resets before this frame is counted, so that frame
	 * opens the next window.
	 */
	public final void display(GLDrawable drawable) {
		if (this.clearPending) {
			this.clearPending = false;
			this.renderer.pushResetTranslate(0, 0);
			this.renderer.setColor3d(0.2, 0.2, 0.2);
			this.renderer.drawQuad(0, 0, 800, 600);
			this.renderer.popMatrix();
		} else {
			this.currentTime = HighResTimer.elapsedMillis();
			double d = this.currentTime - this.lastFpsTime;
			if (d >= 500.0) {
				this.fpsText = "FPS "
						+ Math.round(1000.0 / d * this.frameCount);
				this.lastFpsTime = HighResTimer.elapsedMillis();
				this.frameCount = 0;
			}
			this.frameCount++;
			this.frameHandler.render(this.renderer);
			this.renderer.gl.glFinish();
		}
	}

	public final void displayChanged(GLDrawable drawable, boolean modeChanged,
			boolean deviceChanged) {
	}

	public final void keyTyped(KeyEvent event) {
		this.game.onKeyEvent(event);
	}

	public final void keyPressed(KeyEvent event) {
		this.game.onKeyDown(event.getKeyCode());
	}

	public final void keyReleased(KeyEvent event) {
		this.game.onKeyUp(event.getKeyCode());
	}

	/**
	 * Codes passed to GameMain: 0 clicked, 1 entered, 2 exited, 3 pressed, 4 released, 5 moved, 6
	 * dragged.
	 */
	public final void mouseClicked(MouseEvent event) {
		this.game.onMouseEvent(0, event);
	}

	public final void mouseEntered(MouseEvent event) {
		this.game.onMouseEvent(1, event);
	}

	public final void mouseExited(MouseEvent event) {
		this.game.onMouseEvent(2, event);
	}

	/**
	 * A shift-press marks the start of a window move; the frame takes focus back after each press
	 * so keys keep arriving.
	 */
	public final void mousePressed(MouseEvent event) {
		this.game.onMouseEvent(3, event);
		if (event.isShiftDown()) {
			this.dragStartX = event.getX();
			this.dragStartY = event.getY();
		}
		this.frame.requestFocus();
	}

	/**
	 * With shift held, moves the frame by the distance from the press. If shift was not held at
	 * the press, the last recorded start is used.
	 */
	public final void mouseReleased(MouseEvent event) {
		this.game.onMouseEvent(4, event);
		if (event.isShiftDown()) {
			int xDelta = event.getX() - this.dragStartX;
			int yDelta = event.getY() - this.dragStartY;
			this.frame.setLocation(this.frame.getX() + xDelta, this.frame
					.getY()
					+ yDelta);
		}
		this.frame.requestFocus();
	}

	public final void mouseMoved(MouseEvent event) {
		this.game.onMouseEvent(5, event);
	}

	public final void mouseDragged(MouseEvent event) {
		this.game.onMouseEvent(6, event);
	}

	/**
	 * Package-level static accessors to the private game and animator fields.
	 */
	static final GameMain getGame(GameWindow window) {
		return window.game;
	}

	static final Animator getAnimator(GameWindow window) {
		return window.animator;
	}
}
