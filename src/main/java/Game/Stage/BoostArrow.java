/*
 * A green boost pad that, when touched by a plane, turns it to the pad's facing, adds energy and
 * sends a message. It has two phases: ready (collidable, paint mode 0) and used (not collidable,
 * paint mode 1). It leaves the used phase after resetTime ticks.
 */
package Game.Stage;

import Game.Color2;
import Game.GameConfig;
import Game.LevelManager;
import Game.Stage.Parameter.PositiveDouble;

import LevelEdit.LevelEdit;

import aircraft.Plane;

import java.util.StringTokenizer;

public class BoostArrow extends StageObject {

	static final int[][] xPoints = { {2,-18,-18,2,2,20,2} };
	static final int[][] yPoints = { {-4,-4,4,4,10,0,-10} };
	static final Color2[] color = { new Color2(0,255,0) };

	int ticks;
	int resetTime;


	/** return an array of string argument descriptions */
	public static final String[] getParamDescription () {
		return new String[] { "reset time" };
	}

	public static final Object[] getParamDefaults (LevelEdit l) {
		return new Object[] { new PositiveDouble (10.0) };
	}


	public BoostArrow (LevelManager w,String n,int px,int py,int pa,PositiveDouble rt) {
		super (w,xPoints,yPoints,color,null,n,px,py,pa);

		setPartsFlagAndPaint (true,Color2.OUTLINE);
		resetTime = GameConfig.secondsToTicks(rt.getValue());
		solid = true;
		interactive = false;
		collidable = false;

		// Starting deactivated leaves the pad ready to be touched.
		deactivate();
	}

	public final void activate () {
		ticks = 0;
		paintMode = 1;
		collidable = false;
	}

	public final void deactivate () {
		paintMode = 0;
		collidable = true;
	}

	public final void update () {
		//run if enabled
		if (!enabled)
			return;

		// While used, ticks is compared before it is incremented. With resetTime 600, the pad
		// becomes ready on the 601st update after activate.
		super.update();

		//reset timer
		if (!collidable && ticks++==resetTime)
			deactivate();
	}

	public final void readState (StringTokenizer t) {
		// Any received state, whatever its tokens, puts the pad into its used phase.
		activate();
	}

	public final void collideWith (int ci,Plane p) {
		p.setAngleInt (facing);
		p.addEnergyChecked (80,false);
		sendMessage ("0");
	}

}
