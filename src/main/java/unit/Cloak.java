/*
 * A unit with no shape and zero scale and speed that hides its target from other teams. Launch
 * sets the target's hit flag and paints it with fills when the local plane is on the target's
 * team, with nothing otherwise. deactivate undoes both on message -2 or when the target dies.
 */
package unit;

import aircraft.Plane;
import shapes.CollisionInfo;
import Game.Color2;
import Game.Engine;

public class Cloak extends Unit
{
	static final int pos[][] = new int[0][];
	static final int pos2[][] = new int[0][];
	static final Color2 colors[] = new Color2[0];


	public Cloak(Engine engine, Plane plane)
	{
		super(pos, pos2, colors, engine, plane);
		name("Cloak");
		if (plane != null)
			disable();
		setSolid(true);
		setIntervalSeconds(5.0);
		collidable = false;
		delay = 0;
		setScale(0.0D);
		speed = 0.0D;
		steerMode = STEER_OFF;
	}


	public final void launch(int x, int y, int heading)
	{
		super.launch(x, y, heading);
		target.setHitFlag(true);
		// The choice depends on the local plane's team, so each machine paints the target
		// differently.
		if (owner.getLocalPlane().teamId == target.teamId)
			target.paintMode = PAINT_MODE_FILLS;
		else
			target.paintMode = PAINT_MODE_NONE;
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
		super.update();
	}


	/**
	 * The target's flag and paint mode are restored before the unit is disabled.
	 */
	public final void deactivate()
	{
		target.setHitFlag(false);
		target.paintMode = PAINT_MODE_DEFAULT;
		disable();
	}
}
