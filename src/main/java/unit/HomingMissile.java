/*
 * A self-steering missile that keeps forwardSpeed in step with its velocity. Each update turns it
 * at most 6 degrees toward the nearest hostile plane within 200 units, then sets thrust by age and
 * speed and rebuilds velocity along its facing. save and load carry ticks ahead of the base state
 * so a restored missile resumes its timing. Any message makes it explode once.
 */
package unit;

import aircraft.Plane;
import shapes.CollisionInfo;
import effects.SparkEmitter;
import Comm.Buffer;
import Game.Color2;
import Game.Engine;
import Game.GameConfig;
import Game.MathUtil;

public class HomingMissile extends Unit
{
	static final int pos[][] = {
			{ -11, -10, -8, 6, 10, 6, -8, -10, -11 } };
	static final int pos2[][] = {
			{ -2, -2, -1, -1, 0, 1, 1, 2, 2 } };
	static final Color2 colors[] = {
			new Color2(0, 0, 0) };
	/**
	 * seekTicks is the tick count before inRange is set; boostTicks is the span of full
	 * acceleration.
	 */
	static final int seekTicks = GameConfig.secondsToTicks(1.5);
	static final int boostTicks = GameConfig.secondsToTicks(1.0);
	double forwardSpeed;
	public double thrust;
	/**
	 * Clamped turn in degrees for the current update, 0 when nothing is targeted.
	 */
	int turnDir;
	Color2 trailColors[];


	public HomingMissile(Engine engine, Plane plane)
	{
		super(pos, pos2, colors, engine, plane);
		name("Homing Missile");
		trailColors = (new Color2[] {
				Color2.BLACK, Color2.WHITE, Color2.BLACK });
		setPartsFlag(true);
		grounded = true;
		setIntervalSeconds(9.0);
		setSound(7, 0.9F);
		delay = 50;
		speed = 1.0D;
		setAngularSpeed(0);
		setScale(1.0D);
		steerMode = STEER_FULL;
		if (plane != null)
			plane.addEffect(new SparkEmitter(this));
	}


	// sets the velocity and keeps forwardSpeed as its component along the facing direction
	public final void applyVelocity(double vx, double vy)
	{
		setVelocity(vx, vy);
		forwardSpeed = Math.sqrt(vx * vx + vy * vy);
		// Magnitude times the cosine between velocity and facing, which equals the dot product
		// with the facing vector: velocity (3,4) facing 0 degrees gives 5*(0.6) = 3.
		forwardSpeed *= (vx / forwardSpeed) * MathUtil.cosDeg(facing) + (vy / forwardSpeed) * MathUtil.sinDeg(facing);
	}


	public final void launch(int x, int y, int heading)
	{
		super.launch(x, y, heading);
		inRange = false;
		applyVelocity(velX, velY);
	}


	/**
	 * ticks is written before the base state, and load reads it in the same order.
	 */
	public final void save(Buffer buffer)
	{
		buffer.putLongOffset(ticks, 2);
		super.save(buffer);
	}


	public final void load(Buffer buffer)
	{
		int savedTicks = buffer.getIntOffset(2);
		// A missile with no ticks yet is launched at the origin and then given the saved ticks, so
		// the seek and boost timing continue where they left off.
		if (ticks == 0)
		{
			launch(0, 0, 0);
			ticks = savedTicks;
		}
		super.load(buffer);
	}


	public final void update()
	{
		super.update();
		if (!enabled)
		{
			return;
		}
		turnDir = 0;
		if (!inRange && ticks >= seekTicks)
			inRange = true;
		if (ticks % 1 == 0)
		{
			// Looks for the nearest hostile within squared distance 40000, i.e. 200 units. None
			// found means no turn.
			Plane nearest = null;
			int minDist = 40000;
			for (int i = 0; i < owner.planeCount(); i++)
			{
				Plane candidate = owner.getPlane(i);
				if (owner.isHostile(target, candidate))
				{
					int dist = MathUtil.distanceSquared(intX, intY, candidate.intX, candidate.intY);
					if (dist < minDist)
					{
						minDist = dist;
						nearest = candidate;
					}
				}
			}
			if (nearest != null)
			{
				// Bearing to the target minus facing, wrapped and clamped: target at 90 degrees
				// with facing 80 gives 10, cut to 6.
				turnDir = (int) MathUtil.angleDeg(nearest.intX - intX, nearest.intY - intY);
				turnDir = MathUtil.wrapAngle(turnDir - facing);
				if (turnDir > 6)
					turnDir = 6;
				if (turnDir < -6)
					turnDir = -6;
				rotateBy(turnDir);
			}
		}
		// Accelerates at 1.3 during the first boostTicks ticks, then holds forwardSpeed between 13.3 and
		// 14.7.
		if (ticks < boostTicks)
			thrust = 1.3D;
		else
		if (forwardSpeed > 14.700000000000001D)
			thrust = -0.1D;
		else
		if (forwardSpeed > 13.299999999999999D)
			thrust = 0.0D;
		else
			thrust = 1.0D;
		// turnDir / 6 is integer division, so only a full turn of ±6 gives 1 and caps thrust at
		// -0.2; smaller turns give 0 and a cap of 1.0.
		if (forwardSpeed > 4.2D && turnDir != 0)
			thrust = Math.min(thrust, 1.0D - 1.2D * Math.abs(turnDir / 6));
		// During boost, speed rises by 0.13 per update.
		forwardSpeed += 0.1D * thrust;
		applyVelocity(forwardSpeed * MathUtil.cosDeg(facing), forwardSpeed * MathUtil.sinDeg(facing));
	}


	public final void onMessage(int i, CollisionInfo collisioninfo)
	{
		explode();
	}


	public final void explode()
	{
		if (!enabled)
		{
			return;
		}
		else
		{
			disable();
			owner.explodeAt(this, intX, intY, 100, 70, 12);
			return;
		}
	}
}
