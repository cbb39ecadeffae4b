/*
 * Defines a solid, interactive black rectangle, 2000 by 66 units along the y = 0 edge of the Joust
 * stage, with its bounds computed once at construction.
 */
package Game.Stage.Joust;

import Game.Color2;
import Game.LevelManager;
import Game.Stage.StageObject;

public class FloorStrip extends StageObject{

	static final int[][] xPoints =
	{
		{0,0,2000,2000},
	};
	static final int[][] yPoints =
	{
		{0,66,66, 0},
	};

	static final Color2[] colors = {new Color2(0,0,0)};

	public FloorStrip(LevelManager manager)
	{
		super(manager,xPoints, yPoints, colors, null, 0, 0);

		updateBounds();

		solid = true;
		interactive = true;
	}
}
