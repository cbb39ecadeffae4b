/*
 * A stage object drawn as a four-point diamond, scaled by the size parameter, that sends a plane
 * to a stored target point and angle. collideWith passes the target to the plane's takeHit. The
 * AWT draw method shows a line to the target and a short heading line there.
 */
package Game.Stage;

import Game.Color2;
import Game.LevelManager;
import Game.MathUtil;
import Game.Stage.Parameter.PositiveDouble;
import Game.Stage.Parameter.PositiveInt;

import LevelEdit.LevelEdit;
import aircraft.Plane;

public class TeleportObject extends StageObject {
	/**
	 * The four points are up, right, down and left of the center, forming a diamond once
	 * setBaseScale enlarges it.
	 */
	final static int[][] offsetX = {{ 0,  1,  0, -1}};
	final static int[][] offsetY = {{-1,  0,  1,  0}};
	final static Color2[] Colors = {new Color2(0,102,204)};
	
	int targetX, targetY, targetAngle;
	
	public TeleportObject(LevelManager tm, String name, int x, int y, int rotation, PositiveDouble size, PositiveInt targetX, PositiveInt targetY, PositiveInt targetAngle) {
		super(tm, offsetX, offsetY, Colors, null, name, x, y, rotation);
		// It is solid but not interactive, like PowerUp.
		solid=true;
		interactive=false;
		setBaseScale(size.getValue());
		setTarget(targetX.getValue(), targetY.getValue(),  targetAngle.getValue());
	}
	static final public String[] getParamDescription() {
		return new String[] {"scale",    "tele-x", "tele-y", "tele-angle"};
	}
	public static final Object[] getParamDefaults(LevelEdit le) {
		return new Object[] {new PositiveDouble(15), new PositiveInt(100), new PositiveInt(100), new PositiveInt(0)};
	}
	
	public final void setTarget(int tx, int ty, int ta) {
		targetX=tx;
		targetY=ty;
		targetAngle=ta;
	}
	
	// Only the local player's plane is teleported here.
	public final void collideWith(int arrayIndex, Plane plane) {
		// The target coordinates and angle are handed straight to takeHit, which moves the plane.
		if (engine.getLocalPlane()==plane) plane.takeHit(targetX,targetY,targetAngle);
	}
	
	public final void draw(boolean showCircle, boolean selected, java.awt.Graphics g) {
		super.draw(showCircle,selected,g);
		if (!showCircle) return;
		if (selected) {
			// These colors are the reverse of PowerUp's editor ring: red when selected, blue
			// otherwise.
			g.setColor(java.awt.Color.red);
		} else {
			g.setColor(java.awt.Color.blue);
		}
		g.drawLine(intX, intY, targetX, targetY);
		// Every exit angle, 0 included, draws its heading line.
		if (targetAngle>=0) {
			g.setColor(java.awt.Color.cyan);
			// The heading line is 30 units long along targetAngle, and the end point is rounded to
			// whole pixels.
			g.drawLine(targetX, targetY, targetX+Math.round(MathUtil.cosDeg(targetAngle)*30f), targetY+Math.round(MathUtil.sinDeg(targetAngle)*30f));
		}
	}
}
