/*
 * Defines a solid, interactive black ledge for the Joust stage as one eight-vertex polygon whose
 * flat edge runs at y = 204 from x 0 to 471.
 */
package Game.Stage.Joust;

import Game.Color2;
import Game.LevelManager;
import Game.Stage.StageObject;

public class LeftLedge extends StageObject{

	static final int[][] xPoints = {
		{0,   471, 470, 438,348,270,122,0 },
		};
	static final int[][] yPoints = {
		{204, 204,   238, 250, 250,  260, 258, 247},
		};

	static final Color2[] colors = {new Color2(0,0,0)};

	public LeftLedge(LevelManager manager)
	{
		super(manager,xPoints, yPoints, colors, null, 0, 0);

		updateBounds();

		solid = true;
		interactive = true;
	}
}
