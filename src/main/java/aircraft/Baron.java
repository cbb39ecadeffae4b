/*
 * Gives a plane a front gun whose shots steer at a target the plane picks, and a second weapon
 * that launches a bird shooter. Every retarget interval, update sweeps a forward wedge for the
 * nearest hostile plane and stores it in currentTarget, which each HomingShooter reads when it
 * turns. configure must run before explode or tryFireTwo, since it sets leapingChild. While the
 * bird is out, tryFireTwo sends it the -101 recall that LeapingShooter.onMessage handles instead
 * of firing again.
 */
package aircraft;

import Game.Color2;
import Game.Engine;
import Game.GameConfig;
import Game.MathUtil;
import shapes.CollisionObject;

/**
 * Loopy's plane.
 * 
 * 1st shot: machine gun - bullets turn towards the nearest enemy in a forward cone.
 * 2nd shot: Woodstock egg - releases a bird that tracks and bumps enemies.
 *
 */
public class Baron extends Plane {
	static final int[][] outlineX = {{-10,-10,-10,-6,0,6,10,10,10},
			{13,9,8,8,7,7,0,-10,-13,-10,-4,4,10},
			{-2,-3,-3,-2,0,1,2,2,1,2,2,1,2,2,1,0,-1,-1,2,5,6,6,5,3,0,-2,-2,-4,-4,-2},
			{-2,-4,-6,-8,-9,-9,-6,-4,-4,-2},
			{6,7,7,6},
			{2,7,7,13,13,13,10,7,5,2},
			{10,9,9,10},
			{-2,-1,-1,-2,-4,-6,-8,-10,-12,-12,-10,-7,-4,-1},
			{-2,-2,-3,-2,-2,-3,-3,-2}};	
	static final int[][] outlineY = {{-2,-5,-7,-7,-7,-7,-7,-5,-2},
			{-3,2,2,5,5,2,2,2,-3,-3,-3,-3,-3},
			{7,5,3,2,2,1,1,2,2,3,5,6,6,7,7,7,7,8,8,9,10,11,12,13,13,13,10,11,8,8},
			{13,15,16,15,12,10,8,8,11,10},
			{11,11,10,10},
			{7,7,8,8,6,5,5,5,6,6},
			{-4,-5,-7,-7},
			{7,7,8,7,7,6,7,7,9,6,6,5,6,7},
			{7,6,5,7,2,3,4,3}};
	static final Color2[] palette = {
		new Color2(150,0,0),
		new Color2(200,0,0),
		new Color2(255,255,255),
		new Color2(110,48,37),
		new Color2(0,0,0),
		new Color2(85,85,85),
		new Color2(0,0,0),
		new Color2(80,193,47),
		new Color2(0,0,0)
	};

	private static final int retargetInterval = GameConfig.secondsToTicks(0.1);
	/**
	 * A wedge from radius 5 to 400 spread 15 degrees to each side of the facing: with cos 15 about
	 * 0.966 and sin 15 about 0.259 the corners truncate to (4,1), (386,103), (386,-103) and (4,-1)
	 * before moveTo and setAngleInt place it.
	 */
	private static final CollisionObject rangeShape = new CollisionObject(
		new int[][] {{
			(int) (5*MathUtil.cosDeg(15)),
			(int) (400*MathUtil.cosDeg(15)),
			(int) (400*MathUtil.cosDeg(-15)),
			(int) (5*MathUtil.cosDeg(-15))
		}},
		new int[][] {{
			(int) (5*MathUtil.sinDeg(15)),
			(int) (400*MathUtil.sinDeg(15)),
			(int) (400*MathUtil.sinDeg(-15)),
			(int) (5*MathUtil.sinDeg(-15))
		}},
		new Color2[] {Color2.DEFAULT_FILL.copy()}, null,0, 0, 0);

	/**
	 * Nearest hostile plane from the last sweep, or null when none overlapped the wedge;
	 * HomingShooter.aimAtTower steers toward it.
	 */
	Plane currentTarget;
	LeapingShooter leapingChild;
	/**
	 * Fills 0 and 1 follow the head colour and fills 2 to 8 come from palette, so the nine fills
	 * line up with the nine outline parts.
	 */
	public final Color2[] buildFills(Color2 headColor)
	{
		// The first two entries come from the given color, the rest from the fixed palette
		fireTypes = new Color2[palette.length];
		fireTypes[0] = headColor.darker();
		fireTypes[1] = headColor;
		for(int i = 2; i < palette.length; i++) {
			fireTypes[i] = palette[i];
		}

		return fireTypes;
	}
	
	public Baron(int teamId, Engine g, Color2 headColor) {
		super(teamId,g,Baron.outlineX,Baron.outlineY,headColor);
		this.setDisplayName("Loopy");
		this.setDescription("The Multi-Colored Baron");
		this.setFire1Label("Tracking Machine Gun");
		this.setFire2Label("Woodstock Egg - when his egg shatters Woodstock will track, bump, and slow the nearest enemy");
		this.setAngularSpeed(0);
		isVisible = true;
		
		shotPos[0] = 5;
		shotPos[1] = 4;
		this.setScale(1.0);

		// Stats
		pitchStep = 0.9;
		pitchDamping = 4*pitchStep;
		maxPitch = 8.4;
		stallPitch = maxPitch / 2;
		baseEnergyCap = 95;
		// LeapingShooter divides its 3.3 push by mass, so a hit plane with this 0.94 gains about
		// 3.51 velocity.
		mass = 1.0 * 0.94;
	}
	
	public final void update() {
		super.update();
		
		// Every retargetInterval frames, pick the nearest hostile plane inside the forward cone
		if(enabled && game.getTick() % (retargetInterval) == 0) {
			rangeShape.moveTo(intX, intY);
			rangeShape.setAngleInt(facing);
			// Squared distances order planes the same as true distances, so no square root is
			// taken, and starting at Integer.MAX_VALUE lets the first hostile in the wedge win.
			int minDist = Integer.MAX_VALUE;
			int dist;
			currentTarget = null;
			for(int i = 0; i < game.planeCount(); i++) {
				Plane p = game.getPlane(i);
				if(game.isHostile(this, p) && rangeShape.overlaps(p)) {
					dist = (intX-p.intX)*(intX-p.intX) + (intY-p.intY)*(intY-p.intY);
					if(dist < minDist) {
						currentTarget = p;
						minDist = dist;
					}

					if(isOwnTeam()) {
						// Only when isOwnTeam holds for this plane; the stun is set one tick
						// longer than the sweep period.
						currentTarget.setCooldown(SLOT_STUN, retargetInterval+1);
						
					}
				}
			}
		}
	}

	public final void explode() {
		super.explode();
		// leapingChild is set only in configure(), so explode() must not run before configure().
		leapingChild.disable();
	}
	public final Shooter createFrontGun() {
		return new HomingShooter(game,this);
	}
	public final Shooter createSideGun() {
		return new LeapingShooter(game, this);
	}
	public final void configure(){
		fire1Cost=GameConfig.secondsToTicks(0.25);
		fire1Ammo = 340;
		setFireCount(slotsFor(fire1Cost, createFrontGun()));

		fire2Cost = GameConfig.secondsToTicks(0.25);
		fire2Ammo = 220;
		setFire2Count(1);
		this.setScale(1);
		// The cast needs the last entry of shots to be a LeapingShooter; any other type throws
		// ClassCastException here.
		leapingChild = (LeapingShooter)shots[shotCount - 1];
	}
	public final int getRegenRate() { return 20; }
	public final void tryFireTwo()
	{
		// While the bird is out, the attack only calls it back
		if(leapingChild.enabled){
			// The recall needs the bird collidable and the fire-two cooldown ready; otherwise the
			// press does nothing while the bird is out.
			if(leapingChild.collidable && isCooldownReady(SLOT_FIRE2)){
				game.sendHit(teamId, leapingChild.messageId, -101, null);
			}
		}else{
			super.tryFireTwo();
		}
	}
}
