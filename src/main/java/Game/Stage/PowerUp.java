/*
 * A collectable powerup that sits at a point or circles it, hides for a reset period, then
 * reappears with a randomly picked type. update drives two tick counters on elapsed: one counts
 * how long it stays collectable, up to timerLimit, and one counts how long it stays hidden, up to
 * resetTime. On a timeout the server chooses the next type and sends it, and readState applies it
 * on every client. getState and setState carry the same five ints for sync. Picking it up is
 * reported through the runner; the powerup only flashes locally here.
 */
package Game.Stage;

import Game.Color2;
import Game.GLRenderer;
import Game.GameConfig;
import Game.Global;
import Game.LevelManager;
import Game.LevelSettings;
import Game.MathUtil;
import Game.Stage.Parameter.Bool;
import Game.Stage.Parameter.PositiveDouble;
import Game.Stage.Parameter.PositiveInt;
import Game.Stage.Parameter.PowerupList;
import Game.Stage.Parameter.TeamIndex;
import Game.WeightedRandom;

import LevelEdit.LevelEdit;
import aircraft.Plane;
import unit.Unit;

import java.util.HashMap;
import java.util.StringTokenizer;

public class PowerUp extends StageObject {
	static final int[][] orbitX = {{
		-5, -4, -3, -1, 1, 3, 4, 5, 5, 4, 3, 1, -1, -3, -4, -5
	}};
	
	static final int[][] orbitY = {{
		-1, -3, -4, -5, -5, -4, -3, -1, 1, 3, 4, 5, 5, 4, 3, 1
	}};
	
	static final Color2[] colors = {new Color2(153,204,255)};

	int elapsed;
	/**
	 * timerLimit is how many ticks the powerup stays collectable, or -1 when fading is off;
	 * resetTime is how many ticks it stays hidden and is at least 1 once the constructor finishes.
	 */
	int timerLimit, resetTime;
	
	/**
	 * While above zero, the powerup is hidden and drawn as a dark ring; it counts down once per
	 * update.
	 */
	private int flashFrames;
	
	Unit animation;
	int powerupType;
	
	int baseX, baseY, orbitRadius;
	double orbitVelocity, orbitAngle;
	int currentAngle;
	
	int teamIndex;
	
	private int[] spawnList;
	private WeightedRandom picker;
	
	/**
	 * Static, so the most recently constructed powerup sets the ring size that every powerup
	 * draws.
	 */
	private static int drawRadius;
	
	public static final String[] getParamDescription() {
		return new String[] {"reset time",     "spawn list",  "team", "never fade", "orbit radius", "orbit velocity"};
	}
	public static final Object[] getParamDefaults(LevelEdit le) {
		return new Object[] {new PositiveDouble(10), new PowerupList(new int[]{0,1,2,3,4,5}), new TeamIndex(0), new Bool(false), new PositiveInt(0), new PositiveDouble(0)};
	}
	
	private static HashMap pickerCache;
	public static final void initCache() {
		pickerCache=new HashMap();
	}
	// Pickers are shared between all powerups with the same spawn list.
	private WeightedRandom getPicker() {
		// The cache key is the spawn list joined with leading commas, e.g. {0,1,2} gives ",0,1,2",
		// so equal lists map to one picker.
		StringBuffer sb=new StringBuffer();
		for (int i=0;i<spawnList.length;i++) {
			sb.append(",");
			sb.append(spawnList[i]);
		}
		String key=sb.toString();
		if (pickerCache==null) initCache();
		Object r=pickerCache.get(key);
		if (r==null) {
			// On a miss the new picker is stored and the recursive call then finds it, returning
			// that cached instance.
			pickerCache.put(key, new WeightedRandom(spawnList.length,70));
			return this.getPicker();
		} else
			return (WeightedRandom)r;
	}

	public PowerUp(LevelManager manager, String name, int x, int y, int angleIndex, PositiveDouble resetSeconds, PowerupList spawnList, TeamIndex teamIndex, Bool neverFade, PositiveInt orbitRadius, PositiveDouble orbitVelocity) {
		super(manager, orbitX, orbitY, colors, null, name, x, y, angleIndex);
		baseX=x; baseY=y;
		this.orbitRadius=orbitRadius.getValue(); this.orbitVelocity=orbitVelocity.getValue();
		this.orbitAngle=0;
		this.spawnList=spawnList.getIndices();
		this.picker=getPicker();
		resetTime=GameConfig.secondsToTicks(resetSeconds.getValue());
		timerLimit=resetTime;
		// A zero reset time becomes 1 tick so the hidden phase still ends, and fading is switched
		// off.
		if (resetTime==0) { resetTime=1; this.disableTimer(); }
		applyTeam(teamIndex.getZeroBased());
		if (neverFade.isSelected()) this.disableTimer();
		setScale(3);
		drawRadius=(int)Math.ceil(radius);
		solid=true;
		interactive=false;
		collidable=false;
		// Starts hidden; the first activation comes from update after resetTime ticks.
		this.deactivate();
	}
	public final void reset() {
		super.reset();
		powerupType=pickRandomType();
		animation=LevelSettings.sprites[powerupType];
	}

	public final int[] getState() {
		return new int[] {Global.boolToInt(collidable), elapsed, powerupType, timerLimit, currentAngle};
	}
	
	public final void setState(int[] state) {
		// Indices follow getState: collidable, elapsed, powerupType, timerLimit, angle.
		if (Global.toBoolean(state[0])) activate(); else deactivate();
		elapsed=state[1];
		powerupType=state[2];
		// Since the animation data is the same for all clients, it can be found 
		// by looking in LevelSettings.sprites[] rather than sending the whole icon object.
		animation=LevelSettings.sprites[powerupType];
		timerLimit=state[3];
		orbitAngle=state[4];
	}
	
	// These all exist to deactivate the powerup, using methods appropriate for each context.
	public final void init() { 
		deactivate();
	}
	public final void deactivate() {
		elapsed=0; 
		hidden[0]=true;
		if (resetTime<=0) disable();
		collidable=false; 
	}
	public final void activate() {
		elapsed=0;
		flashFrames=0;
		hidden[0]=false;
		if (resetTime<=0) enable();
		collidable=true; 
	}
	
	public final void applyTeam(int teamIndex) {
		this.teamIndex=teamIndex;
		if (teamIndex>=0) setFills(new Color2[]{GameConfig.colorPalette[teamIndex]});
	}
	
	public final void disableTimer() { 
		timerLimit=-1;
	}
	
	public final int pickRandomType() {
		return spawnList[picker.pick()];
	}
	
	public final void update() {
		if (orbitRadius>0) {
			// The angle wraps at 360, e.g. 350 plus a velocity of 15 gives 5.
			orbitAngle=(orbitAngle + orbitVelocity) % 360;
			currentAngle=(int)orbitAngle;
			setPosition(baseX+MathUtil.cosDeg(currentAngle)*orbitRadius, baseY+MathUtil.sinDeg(currentAngle)*orbitRadius);
		}
		// The orbit position above is still updated while disabled.
		if (!enabled) return;
		super.update();
		if (collidable) {
			// The post-increment compares the old value, so with timerLimit 3 the powerup times
			// out on the fourth collectable update.
			if ((timerLimit>0) && (elapsed++==timerLimit)) {
				deactivate();
				// Only the host picks the next powerup and tells the other clients.
				if (engine.isServer()) {
					// The delay is 5 seconds of ticks plus between half and one and a half
					// resetTime, e.g. 150 to 450 extra ticks for a resetTime of 300.
					int resetTicks=GameConfig.secondsToTicks(5.0)+(int)(Math.round(resetTime*0.5+Math.random()*resetTime));
					int newType=pickRandomType();
					sendMessage(""+resetTicks+"`"+newType);
				}
			}
		} else {
			if (resetTime>0) {
				if (elapsed++==resetTime) activate();
			}
		}
		if (flashFrames>0) flashFrames--;
	}

	int savedX, savedY;

	public final void interpolate(boolean begin) {
		if (begin) {
			// Must be called with true and then false as a pair: true moves the drawn position a
			// fraction of a tick ahead along the orbit, and false restores it.
			double newAngle=orbitAngle + Global.interpolation * orbitVelocity;
			savedX=intX;
			savedY=intY;
			intX=(int)(baseX+MathUtil.cosDeg(newAngle)*orbitRadius);
			intY=(int)(baseY+MathUtil.sinDeg(newAngle)*orbitRadius);
		} else {
			intX=savedX;
			intY=savedY;
		}
	}
	
	public final void drawBefore(GLRenderer gl) {
		// While hidden, the ring brightens in blue as cc squared, e.g. at half of resetTime it is
		// 0.25; while flashing, cc is 0, so the ring is black.
		if (visible&&((flashFrames>0)||!collidable)&&(resetTime>0)) {
			float cc = resetTime > 0 ? ((float) elapsed / (float) resetTime) : 1;
			if (flashFrames > 0) cc = 0;
			gl.setColor3f(0, 0, cc*cc);
			gl.gl.glLineWidth(2.5f);
			gl.drawOutlineEllipse(intX-drawRadius, intY-drawRadius, drawRadius*2, drawRadius*2);
			gl.gl.glLineWidth(1);
		}
		if (flashFrames>0) this.hidden[0]=true;
	}
	
	public final void drawAfter(GLRenderer gl) {
		if (!collidable) return;
		// The red tint grows as (elapsed/timerLimit) squared; with fading off, the ring uses the
		// fixed RING color.
		if (visible&&(flashFrames==0)&&Global.isOnScreen(intX, intY, drawRadius)) {
			animation.setPosition(intX,intY);
			animation.draw(gl);
			if (this.timerLimit>0) {
				float cc = (float) elapsed / (float) timerLimit;
				gl.setColor3f(cc*cc, 0, 0);
			} else gl.setColor(Color2.RING);
			gl.gl.glLineWidth(2.5f);
			gl.drawOutlineEllipse(intX-drawRadius, intY-drawRadius, drawRadius*2, drawRadius*2);
			gl.gl.glLineWidth(1);
		}
	}
	/**
	 * Reads the tokens sent by update in that order: the first becomes timerLimit and the second
	 * becomes the new type.
	 */
	public final void readState(StringTokenizer st) {
		deactivate();
		try {
			timerLimit=Integer.parseInt(st.nextToken());
			powerupType=Integer.parseInt(st.nextToken());
			animation=LevelSettings.sprites[powerupType];
		} catch (Exception ex) {
			System.out.println("Error processing commEvent, powerupIndex="+powerupType);
		}
	}
	public final void collideWith(int arrayIndex, Plane plane) {
		// Only the plane's own team reacts, and a team of -1 lets any team collect.
		if ((!plane.isOwnTeam())||((teamIndex!=-1)&&(teamIndex!=plane.team))) return;
		
		// Requires a cleared pickup cooldown and either an enabled sprite or a plane that holds no
		// powerup.
		if ((plane.cooldowns[Plane.SLOT_POWERUP_FIRE]==0)&&(animation.isEnabled()||(plane.activePowerup==-1))) {
			manager.runner.sendMessage("1`"+getObjectId()+"`"+plane.teamId);
			plane.cooldowns[Plane.SLOT_POWERUP_FIRE]=Plane.PICKUP_COOLDOWN;
			this.flashFrames=14;
		}
	}
	public final void draw(boolean showCircle, boolean selected, java.awt.Graphics g) {
		super.draw(showCircle, selected, g);
		
		if (showCircle && selected) {
			g.setColor(java.awt.Color.blue);
		} else {
			g.setColor(java.awt.Color.red);
		}
		g.drawOval(intX-drawRadius, intY-drawRadius, drawRadius*2, drawRadius*2);
	}
}
