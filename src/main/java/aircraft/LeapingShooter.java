/*
 * Runs a bird shot in stages: launch starts a leap, detach ends it and swaps which outline parts
 * are drawn, and release sends it home. While attached it rescans for the nearest hostile within
 * 190 units and steers at it; hits on planes then push them and drain their energy. Once released
 * it flies back to target, which here is the plane that launched it. On reaching that plane it
 * sets the plane's fire-two cooldown and disables itself.
 */
package aircraft;

import Game.Color2;
import Game.Engine;
import Game.GameConfig;
import Game.MathUtil;
import shapes.CollisionInfo;

public class LeapingShooter extends Shooter {
	static final int[][] outlineX = 
		{
		{-2,3,3,2,3,9,13,12,7,6,4,6,7,6,4,2,1,0,
			1,3,10,12,12,11,8,2,1,-1,-2,-3,-3,-4,
			-6,-5,-5,-7,-9,-10,-8,-9,-10,-8,-9,-8,-6,-3,-3,-4,-6,-10,-10,-5,-4,-5,-5,-4,-3,-6,-9,-13,-10,-4,-2},
		{3,4,4,4,3},
		{11,11,8,6,2,-2,-7, -9,-11,-11,-9,-7,-2,2,6,8}
		};
	static final int[][] outlineY = 
		{
		{-14,-16,-18,-19,-20,-18,-17,-16,-17,-17,-13,-11,-9,-5,-3,-2,-1,0,
	3,4,5,7,9,10,11,12,14,16,16,15,14,14,13,12,11,12,12,10,8,7,5,4,3,2,2,0,-3,-4,-3,-2,-4,-5,-6,-7,-11,-13,-13,-15,-16,-18,-23,-18,-15},
			{9,10,9,8,8},
			{1,-1,-5,-6, -7,-7,-6,-4,-1,1,4,6,7,7,6,5}
		};
	static final Color2[] colors = {
		new Color2(255,204,0),
		Color2.WHITE,
		Color2.BLACK
	};
	/**
	 * Counted from detach, which resets ticks; leapDuration counts from launch, which resets them
	 * through Shooter.launch.
	 */
	static final int releaseTicks = GameConfig.secondsToTicks(4.8);
	static final int leapDuration = GameConfig.secondsToTicks(2.0);
	static final int leapDelay = GameConfig.secondsToTicks(0.5);

	int pendingCooldown;
	static final int cooldownTicks = GameConfig.secondsToTicks(0.5);
	int attackCooldown;
	boolean leaping;
	boolean attached;
	Plane attachTarget;
	public LeapingShooter(Engine g, Plane tower) {
		super(LeapingShooter.outlineX, LeapingShooter.outlineY, LeapingShooter.colors, g, tower);
		setPartsFlag(true);
		this.grounded = true;
		// With autoFire off, Shooter.update never ends the bird when its interval runs out.
		this.autoFire = false;
		this.delay = 4;
		this.speed = 9.0;
		this.setAngularSpeed(0);
		setScale(0.4);
	}
	public final void launch(int sx, int sy, int sh)
	{
		super.launch(sx,sy,sh);
		leaping = true;
		attached = true;
		collidable = true;
		visible = true;
		// During the leap only part 2 is drawn; detach flips this to parts 0 and 1.
		removed[0] = true;
		removed[1] = true;
		removed[2] = false;
		attackCooldown = 0;
		pendingCooldown = 0;
	}
	public final void detach()
	{
		owner.effects.emit(5, intX, intY, 20);
		attached = true;
		leaping = false;
		removed[0] = false;
		removed[1] = false;
		removed[2] = true;
		setVelocity(0,0);
		ticks = 0;
	}
	//Move the bird
	public final void update()
	{
		super.update();
		
		//Attached
		if(attached)
		{
			//Decrement collision cooldown for attaching
			if(pendingCooldown > 0)
				pendingCooldown--;
			// Collision returns only once the pendingCooldown set by a hit has counted down, and
			// only while attached.
			if(pendingCooldown == 0) {
				collidable = true;
			}
			//Decrement attack cooldown
			if(attackCooldown > 0) {
				attackCooldown--;
			}
		}
	
		if(enabled && ticks % 3 == 0){
			//While leaping, only wait for the leap to end
			if(leaping) {
				if(ticks >= leapDuration) {
					detach();
					release();
				}
				return;
			}
			if(ticks >= releaseTicks) {
				release();
			}
			if(attached)
				acquireTarget();
			else {
					//Check if gotten close to the plane
					if(MathUtil.distanceSquared(intX, intY, target.intX, target.intY)<4.0*target.radius*target.radius) {
						// Within two radii means squared distance under 4 r squared; the bird then
						// charges its plane the full fire-two cost as cooldown before disabling.
						target.cooldowns[Plane.SLOT_FIRE2] = target.fire2Cost;
						disable();
						return;
					}
				// After release the bird steers at its own plane rather than an enemy.
				attachTarget = target;
			}
			//Move towards default target, if any
			int heading = 0;
			if(attachTarget != null) {
				heading = MathUtil.wrapAngle((int)MathUtil.angleDeg( attachTarget.intX-intX, attachTarget.intY-intY ) - facing);
				if( heading > 60 ) heading = 60;
				if( heading < -60 ) heading = -60;
				rotateBy( heading );
			}
			double speedActual = Math.sqrt(velX*velX+velY*velY);
			// Speed rises by 2.25 while nearly aligned and under 16, and falls while turning hard
			// and above 8: from 7 it goes 9.25, 11.5, 13.75, 16, then stops rising. At exactly 30
			// degrees neither branch runs.
			if(Math.abs(heading)<30 && speedActual < 16) {
				speedActual += 2.25;
			} else if(Math.abs(heading) > 30 && speedActual > 8) {
				speedActual -= (2.25);
			}
			setVelocity(speedActual*MathUtil.cosDeg(facing), speedActual*MathUtil.sinDeg(facing));
		}
	}
	public final void onMessage(int eventId, CollisionInfo info) {
		//Called back by the tower
		if(eventId == -101) {
			if(leaping)
				detach();
			release();
			return;
		}
		//If leaping, stop and head towards the plane that was hit
		if(leaping) {
			detach();
			if(eventId >= 0) {
				Plane p = owner.getPlane(eventId);
				// Velocity is set to half the gap to where the hit plane will be after one step of
				// its velocity, and the bird then faces along it.
				setVelocity((p.posX+p.velX-posX)/2, (p.posY+p.velY-posY)/2);
				setAngle(MathUtil.RAD_TO_DEG * Math.atan2(velY,velX));
			}
			return;
		}
		if(eventId == -99)
			acquireTarget();
		if(eventId == -1) {
			// Only when target.isOwnTeam() holds; the -99 sent back to this messageId makes the
			// bird rescan through acquireTarget.
			if(target.isOwnTeam())
				owner.sendHit(target.teamId, messageId, -99, null);
		}

		if(eventId>=0) {
			//Release for a short cooldown period
			collidable = false;
			pendingCooldown = leapDelay;
			//Push the plane away and drain its energy, unless it is shielded
			if(owner.localController.playerId == eventId && !(owner.getPlane(eventId).hasShield())) {
				Plane p = owner.getPlane(eventId);
				double dx = p.posX - posX;
				double dy = p.posY - posY;
				double r = Math.sqrt(dx*dx + dy*dy);
				dx /= r; dy /= r;
				double force  = 3.3;
				double effectX = dx * force;
				double effectY = dy * force;
				// Example: a plane of mass 0.94 gains about 3.51 along the line from the bird, and
				// its energyBuf drops by 7 but never below 0.1.
				double accX = effectX * (1.0 / p.mass);
				double accY = effectY * (1.0 / p.mass);
				p.horizontalVelocity += accX;
				p.verticalVelocity += accY;
				p.energyBuf = Math.max(0.1, p.energyBuf - 7.0);
			}
		}
	}

	public final void release() {
		attached = false;
		collidable = false;
	}
	public final void acquireTarget()	//Pick the nearest hostile plane
	{
		if(attackCooldown == 0) {
			// A rescan runs only at zero attackCooldown, which update counts down only while
			// attached, so a chosen target is kept for half a second.
			attackCooldown = cooldownTicks;
			attachTarget = null;
			int smallestDist = (190*190);
			for(int i = 0; i < owner.planeCount(); i ++) {
				Plane obj = owner.getPlane(i);
				if(owner.isHostile(target, obj) || inRange) {
					//Attach by distance
					int size = MathUtil.distanceSquared(intX, intY, obj.intX, obj.intY);
					if(size < smallestDist) {
						attachTarget = obj;
						smallestDist = size;
					}
				}
			}
			//Release if no one is close enough
			if(attachTarget == null) {
				release();
				return;
			}
		}
	}
}
