/*
 * A unit that rides on its target plane, drawing a ring that pulses between 0.8 and 1.3 times the
 * target's radius. While enabled on the owner's own team, update calls target.regenEnergy and
 * counts ticksLeft down; when the count reaches zero it sends message -2 through owner.sendHit.
 * onMessage disables the unit on -2, as it also does when the target dies.
 */
package unit;

import aircraft.Plane;
import shapes.CollisionInfo;
import Game.Color2;
import Game.Engine;
import Game.GameConfig;
import Game.GLRenderer;

public class Ammo extends Unit
{
	static final int pos[][] = {
			{ -12, -12, -3, 2, 7, 14, 7, 2, -3, -12 },
			{ -12, -12, -3, 2, 7, 14, 7, 2, -3, -12 },
			{ -12, -12, -3, 2, 7, 14, 7, 2, -3, -12 },
			{ -12, -12, -3, 2, 7, 14, 7, 2, -3, -12 },
			{ -12, -12, -3, 2, 7, 14, 7, 2, -3, -12 },
			{ -13, -13, -7, -7, -8, -8, -11, -11, -8, -8 } };
	static final int pos2[][] = {
			{ -2, 2, 2, 1, 1, 0, -1, -1, -2, -2 },
			{ -6, -2, -2, -3, -3, -4, -5, -5, -6, -6 },
			{ 2, 6, 6, 5, 5, 4, 3, 3, 2, 2 }, { 6, 10, 10, 9, 9, 8, 7, 7, 6, 6 }, { -10, -6, -6, -7, -7, -8, -9, -9, -10, -10 },
			{ -11, 11, 11, -11, -11, 9, 9, -9, -9, -11 } };
	static final Color2 colors[] = {
			new Color2(102, 102, 102), new Color2(102, 102, 102), new Color2(102, 102, 102), new Color2(102, 102, 102), new Color2(102, 102, 102),
			new Color2(0, 51, 51) };
	double minScale;
	double maxScale;
	double scale;
	double scaleStep;
	int ringRadius;
	int ticksLeft;
	static final int reloadTicks = GameConfig.secondsToTicks(6.0);


	public Ammo(Engine engine, Plane plane)
	{
		super(pos, pos2, colors, engine, plane);
		name("Ammo");
		setPartsFlag(true);
		collidable = false;
		setIntervalSeconds(5.0);
		setSolid(true);
		// A unit owned by a plane starts with every part hidden.
		if (plane != null)
			for (int i = 0; i < hidden.length; i++)
				hidden[i] = true;

	}


	public final void onMessage(int i, CollisionInfo collisioninfo)
	{
		if (i == -2)
			refresh();
	}


	public final void refresh()
	{
		disable();
	}


	/**
	 * If the target radius were 10, the ring would run from 8 to 13; were secondsToTicks(0.15)
	 * equal to 5, each tick would move it by 1.0.
	 */
	public final void launch(int x, int y, int heading)
	{
		super.launch(x, y, heading);
		minScale = 0.8D * target.radius;
		maxScale = 1.3D * target.radius;
		scaleStep = (maxScale - minScale) / GameConfig.secondsToTicks(0.15);
		scale = minScale;
		ticksLeft = reloadTicks;
	}


	public final void update()
	{
		if (target.isDead)
			refresh();
		if (enabled)
		{
			// Flipping the step once scale leaves the range sends it back, so the ring swings
			// between the two bounds.
			if (scale > maxScale || scale < minScale)
				scaleStep *= -1D;
			scale += scaleStep;
			ringRadius = (int) scale;
			// counts ticksLeft down while energy regenerates and signals once it reaches zero
			countdown:
			if (target.isOwnTeam())
			{
				// Within one update this loop keeps calling regenEnergy and decrementing
				// ticksLeft; it leaves without sending when regenEnergy returns 0 or less, and
				// sends only when ticksLeft reaches zero. ticksLeft carries over between updates.
				do
				{
					if (target.regenEnergy() <= 0)
						break countdown;
				}
				while (--ticksLeft != 0);
				owner.sendHit(target.teamId, messageId, -2, null);
			}
			setPosition(target.posX, target.posY);
			setVelocity(target.velX, target.velY);
		}
		super.update();
	}


	/**
	 * Draws a cyan ring and a blue ring 2 units smaller, both centred on the unit, only while
	 * enabled and the target is targetable; the ellipse corner is the centre minus the radius.
	 */
	public final void drawRing(GLRenderer renderer)
	{
		if (target != null)
			if (enabled && owner.isTargetable(target))
			{
				renderer.setColor(Color2.CYAN);
				renderer.drawOutlineEllipse(intX - ringRadius, intY - ringRadius, ringRadius * 2, ringRadius * 2);
				renderer.setColor(Color2.BLUE);
				renderer.drawOutlineEllipse(intX - (ringRadius - 2), intY - (ringRadius - 2), ringRadius * 2 - 4, ringRadius * 2 - 4);
			}
	}
}
