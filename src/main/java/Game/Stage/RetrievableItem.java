/*
 * A landing strip, fixed to team 0, that holds a randomly picked item and counts down from
 * resetTicks to zero before the item can be taken. A plane serviced while the item is ready makes
 * the server broadcast the holder, the item and the next type. processCommand applies that message
 * on each client by resetting the timer and handing the item to the plane if it belongs to the
 * local team. Every service call also refills energy and sets speed.
 */
package Game.Stage;

import Game.Color2;
import Game.GLRenderer;
import Game.GameConfig;
import Game.LevelManager;
import Game.LevelSettings;
import Game.Stage.Parameter.PositiveDouble;
import Game.Stage.Parameter.PositiveInt;
import Game.Stage.Parameter.PowerupList;
import Game.Stage.Parameter.TeamIndex;
import Game.WeightedRandom;

import LevelEdit.LevelEdit;
import aircraft.Plane;
import unit.Unit;

import java.util.StringTokenizer;

public class RetrievableItem extends LandingStrip {
	private int resetTicks;
	int timer;
	int itemType;
	
	private int[] spawnList;
	private WeightedRandom picker;
	
	final public static String[] getParamDescription() {
		return new String[] {"reset time",    "spawn list", "width"};
	}
	
	public static final Object[] getParamDefaults(LevelEdit le) {
		return new Object[] {new PositiveDouble(60), new PowerupList(new int[] { 7 }), new PositiveInt(250)};
	}
	
	public RetrievableItem(LevelManager manager, String name, int x, int y, int angleIndex, PositiveDouble resetSeconds, PowerupList spawnList, PositiveInt width) {
		super(manager, name, x, y, angleIndex, new TeamIndex(0), width);
		this.resetTicks=GameConfig.secondsToTicks(resetSeconds.getValue());
		this.spawnList=spawnList.getIndices();
		// Each strip has its own picker; unlike PowerUp, pickers are not shared.
		this.picker=new WeightedRandom(this.spawnList.length, 70);
		init();
		// Without a manager the timer starts at zero, so the item shows as ready.
		if (manager==null) {
			timer=0;
		}
	}
	
	public final int[] getState() {
		return new int[] {timer, itemType};
	}
	
	public final void setState(int[] state) {
		this.timer=state[0];
		this.itemType=state[1];
	}

	public final void init() {
		timer=this.resetTicks;
		itemType=pickRandomType();
	}
	
	public final void update() {
		super.update();
		if (timer>0) timer--;
	}
	
	public final void render(GLRenderer gl) {
		if (!visible) return;
		gl.setColor(Color2.STRIP);
		gl.drawQuad(intX, intY, width, 4);
		if (resetTicks==0)  {
			gl.setColor3f(0, 0, 1);
		} else {
			// The outline brightens as the countdown runs out, e.g. with resetTicks 3600 and timer
			// 900 the blue is 0.75; a resetTicks of 0 skips the division.
			gl.setColor3f(0, 0, 1-(float)timer / (float)resetTicks);
		}
		gl.drawRect(intX, intY, width, 4);
		if (isReady()) {
			LevelSettings.sprites[itemType].setPosition(intX, intY);
			LevelSettings.sprites[itemType].draw(gl);
		}
	}
	
	public final int pickRandomType() {
		return spawnList[picker.pick()];
	}
	
	private boolean isReady() {
		return ((timer==0));
	}
	private Unit currentSprite() {
		return LevelSettings.sprites[itemType];
	}
	public final boolean canCollide(Plane plane) {
		// A plane that already holds a powerup can take only an item whose sprite is enabled.
		return ((isReady())&&((plane.getPowerup()==null)||(currentSprite().isEnabled())));
	}
	public final void service(Plane by) {
		if ((engine.isServer())&&(isReady())) {
			// The message is the plane's teamId, the current item and the next item, which
			// processCommand reads back in that order.
			broadcast(""+by.teamId+"`"+itemType+"`"+pickRandomType());
		}
		by.energyBuf=by.energyCap+10;
		by.speed=1000;
	}
	
	public final void processCommand(StringTokenizer st) {
		int pid= Integer.parseInt(st.nextToken());
		int pt=Integer.parseInt(st.nextToken());
		int newType=Integer.parseInt(st.nextToken());
		Unit sprite=LevelSettings.sprites[pt];
		// The type is taken from the message rather than from the local itemType, so every client
		// grants the same item.
		timer=resetTicks;
		{
			Plane by=engine.getPlane(pid);
			if (by.isOwnTeam()) {
				if (sprite.isEnabled()) {
					// Use an instant powerup right away and give back the one held before.
					int oldPowerup=by.activePowerup;
					by.setPowerup(sprite.getLifetime());
					by.firePowerup(true);
					by.setPowerup(oldPowerup);
				} else if (by.getPowerup()==null) by.setPowerup(sprite.getLifetime());
			}
		}
		itemType=newType;
	}
}
