package unit;

import aircraft.Plane;
import Game.Color2;
import Game.Engine;

/**
 * Repair kit (power-up 7): it is carried to a landing strip, which repairs the most damaged flak
 * gun of the plane's side. Launched, it is only dropped and does no damage.
 */
public class Repair extends Unit
{
	/**
	 * There are three parts, each with four-point rows in pos and pos2 and one color.
	 */
	static final int pos[][] = {
			{ -10, 10, 10, -10 }, { -4, 4, 4, -4 }, { -10, 10, 10, -10 } };
	static final int pos2[][] = {
			{ -7, -7, 7, 7 }, { -10, -10, -7, -7 }, { -1, -1, 1, 1 } };
	static final Color2 colors[] = {
			new Color2(153, 102, 51), new Color2(0, 0, 0), new Color2(255, 204, 0) };


	public Repair(Engine engine, Plane plane)
	{
		super(pos, pos2, colors, engine, plane);
		name("Repair");
		setPartsFlag(true);
		// With zero speed, a launched kit stays where it was dropped.
		delay = 0;
		speed = 0.0D;
	}
}
