/*
 * A team's home base: a five-part destructible shape with editor-set health, which also serves as
 * its team's spawn point. The constructor derives a spawn position and heading from part 4.
 * spawnEffect places each plane of the team there. Health and a round counter travel as two ints
 * through getState and setState. When killed, it sets off explosions and asks the stage runner to
 * check whether the round is over.
 */
package Game.Stage;

import Game.Color2;
import Game.Global;
import Game.GLRenderer;
import Game.LevelManager;
import Game.MathUtil;
import Game.Stage.Parameter.Bool;
import Game.Stage.Parameter.PositiveInt;
import Game.Stage.Parameter.Str;
import Game.Stage.Parameter.TeamIndex;

import LevelEdit.LevelEdit;

import aircraft.Plane;

public class Base extends Destructible {

	static final int[][] xPoints = { {0,0,1,8,9,9},
									{-4,-4,-6,0,-2,-2},
									{-6,-6,0,0},
									{-6,-4,-2,0},
									{8,8,7,2,1,1} };

	static final int[][] yPoints = { {0,-4,-5,-5,-4,0},
									 {0,-8,-9,-9,-8,0},
									 {-10,-9,-9,-10},
									 {-10,-11,-11,-10},
									 {0,-3,-4,-4,-3,0}
								};

	static final Color2[] colors = { new Color2(102,102,102),
							  new Color2(102,102,102),
							  new Color2(22,78,205),
							  new Color2(102,102,102),
							  new Color2(0,0,0) };

	public String teamName;

	//spawn info
	int angle;
	double angleRad;
	int spawnX;
	int spawnY;
	int spawnIndex;
	public int state;


	/** return an array of string argument descriptions */
	public static final String[] getParamDescription () {
		return new String[] { "team name","team","max hp", "flip" };
	}

	public static final Object[] getParamDefaults (LevelEdit l) {

		// Defaults depend on how many bases the editor already holds. With two existing bases the
		// team is 3, named "Green Team", and not flipped because 3 is odd. A sixth base gets
		// "Unnamed Team".
		int team = l.countObjects (Base.class)+1;
		return new Object[] { new Str (team<=teamNames.length ? teamNames[team-1] : "Unnamed Team"),
								new TeamIndex (team),
								new PositiveInt (3250),
								new Bool (team%2==0) };
	}

	static final String[] teamNames = { "Red Team","Blue Team","Green Team",
										"Yellow Team","Magenta Team" };


	public Base (LevelManager w,String n,int px,int py,int pa,Str tn,TeamIndex t,PositiveInt hp,Bool f) {
		// Math.max turns a negative zero-based team index into team 0.
		super (w,xPoints,yPoints,colors,n,px,py,pa,Math.max (0, t.getZeroBased()),
				hp.getValue(),f.isSelected());

		teamName = tn.toString();

		setScale (6.0);
		setScoreMultiplier (0.3);

		//calculate spawn parameters
		angleRad = Math.atan2 (parts[4].ys[0]-parts[4].ys[5],parts[4].xs[0]-parts[4].xs[5]);
		// angle holds the same direction in whole degrees.
		angle = (int)Math.round (MathUtil.RAD_TO_DEG*angleRad);
		spawnIndex = 0;
		// The zero offsets leave the spawn at part 4's first x and two units above intY.
		spawnX = parts[4].xs[0]+(int)Math.round (0*Math.cos (angleRad));
		spawnY = intY-2+(int)Math.round (0*Math.sin (angleRad));
	}


	/**
	 * State is health then round state; setState reads them back in the same order and needs at
	 * least two values.
	 */
	public final int[] getState () {
		return new int[] { health,state };
	}

	public final void setState (int s[]) {
		setHealth (s[0]);
		state = s[1];
	}


	public final void spawnEffect (Plane p) {

		// The offset is 50 units along the heading per spawnIndex; since (spawnIndex+1)%1 is 0,
		// every call uses offset 0.
		int x = spawnX+(int)Math.round (50*spawnIndex*Math.cos (angleRad));
		int y = spawnY+(int)Math.round (50*spawnIndex*Math.sin (angleRad));

		p.setAngleInt (angle);
		p.flipForHeading (false);
		p.moveTo (x,y-Global.maxValue (p.localY));
		spawnIndex = (spawnIndex+1)%1;
	}


	/** don't collide with own team's plane */
	public final boolean canCollide (Plane p) {
		// Returning false for the own team stops the runner from computing a collision at all.
		return p.team!=sideIndex && super.canCollide (p);
	}

	/** don't collide with own team's planes */
	public final void collideWith (int ci,Plane p) {
		if (p.team!=sideIndex)
			super.collideWith (ci,p);
	}


	/** team bombs use a multiplier of 2 against bases */
	public final double getDamageMultiplier (Plane p,String attType) {
		if (attType.equals ("TeamBomb")) {
			// Bomb hits are only counted when the engine keeps stats.
			if (engine.statsEnabled())
				p.getStats().bombHits++;
			return 2.0;
		} else
			return super.getDamageMultiplier (p,attType);
	}


	public final void clearKill () {
		super.clearKill();

		// After effect 8, six explosions land at random points up to one radius left or right of
		// posX and up to one radius above posY. Then the runner may start the end-of-round
		// countdown.
		engine.playEffect (8,1.0f,intX,intY);
		for (int mn=0;mn<6;mn++) {
			int mx = (int)Math.round (posX-radius+Math.random()*2*radius);
			int my = (int)Math.round (posY-Math.random()*radius);
			engine.explodeAt (null,mx,my,90+MathUtil.randomInt (80),100,5);
		}

		manager.runner.checkBaseCount (this);
	}


	public final void drawAfter (GLRenderer r) {
		super.drawAfter (r);

		// A 2-by-31 black pole rises from part 3's third point, topped by a 20-by-15 flag in the
		// base's colour, inset by one unit.
		int lx = parts[3].xs[2];
		int ly = parts[3].ys[2]-30;

		r.setColor (Color2.BLACK);
		r.drawQuad (lx,ly,2,31);

		r.setColor (color);
		r.drawQuad (lx+1,ly+1,20,15);
	}
}
