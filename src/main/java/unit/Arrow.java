/*
 * A one-shot unit: launch runs the base launch, disables the unit at once and sets the target's
 * energyBuf to zero.
 */
package unit;

import aircraft.Plane;
import Game.Color2;
import Game.Engine;

public class Arrow extends Unit
{
	static final int pos[][] = {
			{ -14, -11, -11, -14 }, { -11, -11, -14, -14 }, { 3, 3, -7, -7 }, { -7, 3, 3, -7 }, { 16, 11, 6, 6, 16, 6, 6, 11 } };
	static final int pos2[][] = {
			{ -6, -6, -3, -3 }, { 6, 3, 3, 6 }, { -1, -4, -4, -1 }, { 1, 1, 4, 4 }, { 0, 0, -2, -5, 0, 5, 2, 0 } };
	static final Color2 colors[] = {
			new Color2(0, 0, 0), new Color2(0, 0, 0), new Color2(0, 0, 0), new Color2(0, 0, 0), new Color2(0, 0, 0) };


	public Arrow(Engine engine, Plane plane)
	{
		super(pos, pos2, colors, engine, plane);
		name(":=>");
		setEnabled(true);
	}


	/**
	 * Disabling straight after the base launch means the unit has no presence in later updates.
	 */
	public final void launch(int x, int y, int heading)
	{
		super.launch(x, y, heading);
		disable();
		target.energyBuf = 0.0D;
	}
}
