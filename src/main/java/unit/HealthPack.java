/*
 * A one-shot unit: launch disables it, emits effect 1 with 75 at the target's position and
 * respawns the target.
 */
package unit;

import aircraft.Plane;
import Game.Color2;
import Game.Engine;

public class HealthPack extends Unit
{
	static final int pos[][] = {
			{ -11, -11, -7, 7, 11, 11, 7, -7 },
			{ -2, -2, 2, 2, 7, 7, 2, 2, -2, -2, -7, -7 } };
	static final int pos2[][] = {
			{ -7, 7, 11, 11, 7, -7, -11, -11 },
			{ -2, -7, -7, -2, -2, 2, 2, 7, 7, 2, 2, -2 } };
	static final Color2 colors[] = {
			new Color2(255, 255, 255), new Color2(255, 0, 0) };


	public HealthPack(Engine engine, Plane plane)
	{
		super(pos, pos2, colors, engine, plane);
		name("Health Pack");
		setPartsFlag(true);
		setEnabled(true);
	}


	public final void launch(int x, int y, int heading)
	{
		super.launch(x, y, heading);
		disable();
		// The position is read before respawn is called, so the effect appears where the target
		// was.
		owner.effects.emit(1, target.intX, target.intY, 75);
		target.respawn();
	}
}
