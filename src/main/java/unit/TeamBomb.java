/*
 * A dropped bomb that falls under a constant downward pull and explodes on any message. onPlaced
 * gives it a starting push and offset, update adds 0.117 to velY each tick while enabled, and
 * explode passes the BLAST constants to owner.explodeAt once.
 */
package unit;

import aircraft.Plane;
import shapes.CollisionInfo;
import Game.Color2;
import Game.Engine;

public class TeamBomb extends Unit
{
	static final int pos[][] = {
			{ -11, -9, -3, 8, 13, 13, 8, -3, -9, -11 } };
	static final int pos2[][] = {
			{ -4, -2, -3, -3, -1, 1, 3, 3, 2, 4 } };
	static final Color2 colors[] = {
			new Color2(100, 100, 100) };
	public static final int BLAST_RADIUS = 115;
	public static final int BLAST_DAMAGE = 150;
	public static final int BLAST_BOUNCE = 10;


	public TeamBomb(Engine engine, Plane plane)
	{
		super(pos, pos2, colors, engine, plane);
		name("Team Bomb");
		setPartsFlag(true);
		// The target is the owning plane itself, which can be null.
		target = plane;
		setPartsFlag(true);
		if (plane != null)
			setFills(new Color2[] { plane.getBaseColor() });
		setIntervalSeconds(8.0);
		selectSound("bombDrop.wav", 1.0F);
		delay = 220;
		speed = 0.0D;
		setAngularSpeed(0);
		setScale(1.0D);
		steerMode = STEER_FULL;
	}


	public final void onPlaced()
	{
		// Adds 2.925 to velY and moves the bomb 13 units along +y; at 0.117 per tick, update adds
		// the same 2.925 again after 25 ticks.
		velY += 2.9250000000000003;
		setPosition(posX, posY + 13.0);
	}


	public final String getLabel()
	{
		return "TeamBomb";
	}


	public final void update()
	{
		super.update();
		if (!enabled)
		{
			return;
		}
		else
		{
			velY += 0.117;
			return;
		}
	}


	public final void onMessage(int i, CollisionInfo collisioninfo)
	{
		explode();
	}


	/**
	 * The enabled check plus disabling first makes the explosion happen once even if more messages
	 * arrive.
	 */
	public final void explode()
	{
		if (!enabled)
		{
			return;
		}
		else
		{
			disable();
			owner.explodeAt(this, intX, intY, BLAST_RADIUS, BLAST_DAMAGE, BLAST_BOUNCE);
			return;
		}
	}
}
