/*
 * A thin wall stretched by scale 2 that stops the local plane's shots and body when they belong to
 * an enemy of its target. Every animation step calls blockEnemies, which turns collidable on for
 * the checks, sends a hit with message -1 for each shot it meets, and pushes an unshielded plane
 * back. Message -2 disables it.
 */
package unit;

import aircraft.Plane;
import shapes.CollisionInfo;
import Game.Color2;
import Game.Engine;

public class Wall extends Unit
{
	static final int pos[][] = {
			{ -4, -4, 4, 4 } };
	static final int pos2[][] = {
			{ -15, 15, 15, -15 } };
	static final Color2 colors[] = {
			new Color2(0, 0, 0) };


	public Wall(Engine engine, Plane plane)
	{
		super(pos, pos2, colors, engine, plane);
		name("Wall");
		setPartsFlag(true);
		if (plane != null)
		{
			setFills(new Color2[] { plane.getBaseColor() });
			disable();
		}
		setScale(2.0D);
		collidable = false;
		speed = 0.0D;
		selectSound("wallDeployed.wav", 1.0F);
		setIntervalSeconds(5.0);
	}


	public final void launch(int x, int y, int heading)
	{
		super.launch(x, y, heading);
		// Bounds are refreshed after the base launch has placed the wall so collisions use the new
		// position.
		updateBounds();
	}


	public final void onMessage(int i, CollisionInfo collisioninfo)
	{
		if (i == -2)
			refresh();
	}


	public final void onAnimate()
	{
		blockEnemies();
	}


	public final void refresh()
	{
		disable();
	}


	public final void blockEnemies()
	{
		Plane player = owner.getLocalPlane();
		// Skipped when disabled, when the local plane is the wall's own target, or when it shares
		// the target's team.
		if (!enabled || player == target || owner.sameTeam(target, player))
		{
			return;
		}
		collidable = true;
		CollisionInfo collisioninfo = null;
		for (int i = 0; i < player.shotCount; i++)
		{
			if (player.shots[i].enabled)
			{
				collisioninfo = collide(player.shots[i]);
				if (collisioninfo != null)
					owner.sendHit(player.teamId, i, -1, collisioninfo);
			}
		}

		if (!player.hasShield())
		{
			collisioninfo = collide(player);
			if (collisioninfo != null)
				player.resolveCollision(collisioninfo, this, target.teamId, 0.3D, 0, (int) (0.4D * player.maxAmmo));
		}
		collidable = false;
	}
}
