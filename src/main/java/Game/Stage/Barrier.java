/*
 * A grey four-point wedge obstacle tied to a team, drawn at four times scale, that collides with
 * planes like any destructible. The one exception is a plane of its own team carrying a power
 * shot, which passes through.
 */
package Game.Stage;

import Game.Color2;
import Game.LevelManager;
import Game.Stage.Parameter.Bool;
import Game.Stage.Parameter.TeamIndex;

import LevelEdit.LevelEdit;

import aircraft.Plane;

public class Barrier extends Destructible {

	static final int[][] xPoints = { { 0,0,3,4} };
	static final int[][] yPoints = { {0,-22,-14,0} };
	static final Color2[] colors = { new Color2(102,102,102) };


	public static final String[] getParamDescription () {
		return new String[] { "team", "flip" };
	}

	public static final Object[] getParamDefaults (LevelEdit l) {
		return new Object[] { new TeamIndex (0), new Bool (false) };
	}


	public Barrier (LevelManager w,String n,int px,int py,
									int pa,TeamIndex t,Bool f) {

		super (w,xPoints,yPoints,colors,n,px,py,pa,t.getZeroBased(),-1,f.isSelected());
		setScale (4.0);
	}


	/** don't collide with own team's power shots */
	public final void collideWith (int ci,Plane p) {
		// Planes of other teams, and own-team planes without a power shot, still take the normal
		// destructible collision.
		if (p.team!=sideIndex || !p.hasPowerShot())
			super.collideWith (ci,p);
	}

}
