package aircraft;

import Comm.Buffer;
import Game.Color2;
import Game.Engine;
import Game.GameConfig;
import Game.Global;
import Game.MathUtil;
import shapes.CollisionInfo;
import shapes.CollisionObject;

public class Shooter extends CollisionObject {
	public Plane target;
	public int messageId;
	public Engine owner;
	private int interval;
	public int ticks;
	public int lastEvent;

	public int delay;
	public double speed;
	public int priority;
	public boolean autoFire;
	public boolean dead;
	public boolean solid = true;
	public static final int STEER_OFF = 0;
	public static final int STEER_ALIGN = 1;
	public static final int STEER_FULL = 2;
	public int steerMode = STEER_ALIGN;
	public boolean grounded;

	public int shotsLeft;
	public int reloadTicks;
	public boolean inRange;
	private int soundId = 0;
	private float soundGain = 0.85f;
	private int forcedTargetIndex;
	/**
	 * Shooters start disabled and only become active through launch().
	 */
	public Shooter(int[][] objX, int[][] objY, Color2[] fillColors, Engine game, Plane target) {
		super(objX, objY, fillColors,null,0,0,1);
		this.owner = game;
		this.target = target;
		autoFire = true;
		this.interval = 60;
		this.delay = 1;
		this.speed = 3;
		forcedTargetIndex=-1;
		this.disable();
	}
	/**
	 * Writes exactly five 2-byte fields; load() must read them back in the same order.
	 */
	public void save(Buffer f)
	{
		f.putLong( facing, 2 );
		f.putLong( intX, 2 );
		f.putLong( intY, 2 );
		// Velocities are stored in tenths so they fit in two bytes, which means load() restores
		// them at 0.1 precision.
		f.putLong( Global.encodeTenths( velX ), 2 );
		f.putLong( Global.encodeTenths( velY ), 2 );
	}
	public void load(Buffer f)
	{
		setAngleInt( f.getIntSized(2) );
		// Java evaluates arguments left to right, so x is read before y, matching the order in
		// save().
		moveTo( f.getIntSized(2), f.getIntSized(2) );
		setVelocity( Global.decodeTenths( f.getIntSized(2) ), Global.decodeTenths( f.getIntSized(2) ) );
	}
	public final void setForcedTargetIndex(int index) { forcedTargetIndex = index; }
	/**
	 * A forced index of 0 or more takes precedence over the live target; -1 means none.
	 */
	public final int getTargetIndex() {
		//If we have a forced target index
		if(forcedTargetIndex >= 0)
			return forcedTargetIndex;
		return (target == null || target == owner.placeholderPlane)? -1 : target.teamId;
	}
	public void update() {
		super.update();
		if(!enabled) return;
		ticks ++;
		// When ticks reaches interval, auto-fire shots end silently. Shots with autoFire off rely
		// on their own logic to finish.
		if(ticks>=interval && autoFire)
		{
			retreat();
		}
		// Wrap around the terrain edges
		if(owner.levelManager.runner.wraps) {
			// Only x wraps: leaving past width puts the shot at 0, and below 0 puts it at width. y
			// is never wrapped.
			if(posX>owner.levelManager.runner.screenWidth)
			{
				setPosition(0,posY);
			}
			if(posX<0)
			{
				setPosition(owner.levelManager.runner.screenWidth,posY);
			}
		}
	}
	public void onAnimate(){}
	public final void resetTicks() 
	{ ticks = 0; }
	/**
	 * Progress goes from 0 up to 1.0 at interval; for example 30 ticks of a 60-tick interval gives
	 * 0.5. An interval of 0 divides by zero and gives Infinity or NaN.
	 */
	public final double getProgress() 
	{ return ((double)(ticks))/interval; }
	public final void setInterval(int ticks) 
	{ this.interval = ticks; }
	public final void setIntervalSeconds(double seconds) 
	{ this.interval = GameConfig.secondsToTicks(seconds); }
	public final int getInterval() {return interval;}
	/**
	 * Sets the effect used by emitEffect
	 * @param soundId - Effect index
	 * @param gain - Effect parameter
	 */
	public final void setSound(int soundId, float gain) 
	{ 
		this.soundId = soundId; 
		this.soundGain = gain; 
	}
	/**
	 * Selects the effect used by emitEffect by sound name
	 */
	public final void selectSound(String soundName, float gain) {
		// If the sound name is not found, the soundId becomes whatever indexOf returns, which for a
		// list lookup is -1.
		if(owner != null && owner.sounds!=null)
			setSound(owner.sounds.findSound(soundName), gain);
	}
	public final void debugDump(Shooter s)
	{
		System.out.println("155555");
	}

	/**
	 * Returns true if target can be engaged
	 * @param otherPlane
	 * @return true if plane can be targeted
	 */
	public boolean canTarget(Plane otherPlane)
	{ return true; }
	
	/**
	 * Every message ends the shot; subclasses that must survive a hit override this.
	 */
	public void onMessage(int eventId, CollisionInfo info) {
		disable();
		playEvent(eventId);
	}
	/**
	 * Ends the shot without an effect.
	 */
	public void retreat()
	{ onMessage(-2, null); }
	/**
	 * Plays the selected effect at the given point.
	 */
	public final void emitEffect(int x, int y) {
		owner.playEffect(soundId, soundGain, x, y);
	}
	public final void playEvent(int eventId) {
		// -2: silent end, -1: first effect, anything else: second effect
		switch(eventId)
		{
		case -2:
			break;
		case -1:
			owner.playEffect(3, 0.69f, intX, intY);
			break;	
		default:
			owner.playEffect(4, 0.93f, intX, intY);
			break;
		}
	}
	public void clearFlag()
	{ inRange = false; }
	public void launch(int sx, int sy, int sh)
	{
		// Placing at the target first and refreshing parts gives the shape a valid state before
		// moveTo sets the real launch point.
		if(target != null) {
			this.setPosition(target.posX, target.posY);
			this.refreshParts();
		}
		this.moveTo(sx, sy);
		// The rotation is relative, so the shot ends up facing sh whatever its previous facing
		// was.
		rotateBy( sh - facing );

		setVelocity(speed *MathUtil.cosDeg(facing),
				speed *MathUtil.sinDeg(facing));
		// Optionally add the target's velocity to the shot
		if(this.steerMode != STEER_OFF && target != null &&
				(this.steerMode == STEER_ALIGN &&
				this.velX*target.velX+this.velY*target.velY > 0
				|| this.steerMode == STEER_FULL)) {
			this.velX += target.velX;
			this.velY += target.velY;
		}
		
		this.resetTicks();
		this.enable();
		onPlaced();

	}
	public void onPlaced(){}
	public void onSave(Buffer b){}
	public void onLoad(Buffer b){}
	public String getLabel() { return null; }
}
