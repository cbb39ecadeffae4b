/*
 * A rotating shield that follows its target plane and turns the local plane's shots away from it.
 * Launch marks the target wasHit and sizes the shield from the target's radius; update grows it
 * linearly over growTicks while tracking the target's position, velocity and facing. deflect runs
 * on every update and sends each redirected shot through owner.sendFireUpdate. Message -2 or the
 * target's death deactivates it.
 */
package unit;

import aircraft.Plane;
import shapes.CollisionInfo;
import Game.Color2;
import Game.Engine;
import Game.GameConfig;
import Game.MathUtil;

public class Shield extends Unit
{
	static final int pos[][] = {
			{ 4, 7, 9, 10, 10, 9, 7, 4, 7, 9, 9, 7 },
			{ -4, -7, -9, -10, -10, -9, -7, -4, -7, -9, -9, -7 }, { -4, -9, -12, -12, -9, -4 }, { 4, 9, 12, 12, 9, 4 } };
	static final int pos2[][] = {
			{ -10, -8, -5, -2, 2, 5, 8, 10, 7, 2, -2, -7 },
			{ -10, -8, -5, -2, 2, 5, 8, 10, 7, 2, -2, -7 }, { -10, -8, -2, 3, 7, 10 }, { -10, -8, -2, 2, 8, 10 } };
	static final Color2 colors[] = {
			Color2.BLUE, Color2.BLUE, Color2.WHITE, Color2.WHITE };
	static final int growTicks = GameConfig.secondsToTicks(0.41);
	double shieldScale;
	double baseRadius;


	public Shield(Engine engine, Plane plane)
	{
		super(pos, pos2, colors, engine, plane);
		name("Shield");
		setPartsFlag(true);
		if (plane != null)
			disable();
		setAngularSpeed(90);
		collidable = false;
		passive[0] = true;
		passive[1] = true;
		hidden[2] = true;
		hidden[3] = true;
		selectSound("shieldDeployed.wav", 1.0F);
		setIntervalSeconds(7.0);
		setSolid(true);
		// Keeps the radius at construction as the reference for later scaling.
		baseRadius = radius;
	}


	public final void launch(int x, int y, int heading)
	{
		super.launch(x, y, heading);
		target.wasHit = true;
		// A target whose radius equals baseRadius gives 1.4 + 1 = 2.4.
		shieldScale = 1.4D + target.radius / baseRadius;
		// Running update at once places and scales the shield before the next regular update.
		update();
	}


	public final void onMessage(int i, CollisionInfo collisioninfo)
	{
		if (i == -2)
			deactivate();
	}


	public final void update()
	{
		if (target.isDead)
			deactivate();
		if (enabled)
		{
			// Growth is linear; if growTicks were 10, the first update would use a tenth of
			// shieldScale.
			if (ticks < growTicks)
				setBaseScale(shieldScale * (ticks + 1) / growTicks);
			setPosition(target.posX, target.posY);
			setVelocity(target.velX, target.velY);
			setAngleInt(target.facing);
		}
		// Runs whether enabled or not; deflect returns early itself when disabled.
		deflect();
		super.update();
	}


	public final void interpolate(boolean flag)
	{
		// Interpolation is skipped while the target is missing, dead or stunned, so the shield
		// does not drift away from it.
		if (target != null && !target.isDead && !target.isStunned())
			super.interpolate(flag);
	}


	public final void deactivate()
	{
		target.wasHit = false;
		disable();
	}


	public final void deflect()
	{
		Plane player = owner.getLocalPlane();
		if (!enabled || player == target)
		{
			return;
		}
		// collidable is true only while the overlap checks run, then set back to false.
		collidable = true;
		for (int i = 0; i < player.shotCount; i++)
		{
			// A shot is skipped when disabled, when it does not overlap the shield, or when its
			// plane is not hostile to the target and the shot is not yet inRange.
			if (!player.shots[i].enabled || !owner.isHostile(player, target) && !player.shots[i].inRange || !overlaps(player.shots[i]))
				continue;
			// Marking inRange lets the shot pass the hostility test on later updates.
			player.shots[i].inRange = true;
			float f = (float) Math.sqrt(player.shots[i].velX * player.shots[i].velX + player.shots[i].velY * player.shots[i].velY);
			// Speed is raised to at least 2 so slow shots still leave the shield.
			if (f < 2.0F)
				f = 2.0F;
			// radians to degrees
			player.shots[i].setAngle(MathUtil.RAD_TO_DEG * Math.atan2(player.shots[i].posY - target.posY, player.shots[i].posX - target.posX));
			// The new velocity points away from the target's centre at the shot's speed, on top of
			// the shield's velocity: a shot directly right of the target moves right.
			player.shots[i].setVelocity(velX + (double) f * MathUtil.cosDeg(player.shots[i].facing),
					velY + (double) f * MathUtil.sinDeg(player.shots[i].facing));
			owner.sendFireUpdate(player.teamId, i, player.shots[i]);
		}

		collidable = false;
	}
}
