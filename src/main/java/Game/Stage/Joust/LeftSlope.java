/*
 * Defines a solid, interactive black platform touching the x = 0 edge of the Joust stage, one
 * nine-vertex polygon with a flat y = 649 edge from x 0 to 442.
 */
package Game.Stage.Joust;

import Game.Color2;
import Game.LevelManager;
import Game.Stage.StageObject;

public class LeftSlope extends StageObject{
	static final int[][] xPoints =
	{
		{   0,442 ,   442, 396, 344,249,174,104, 0    },
	};
	static final int[][] yPoints =
	{
		{649,649,695,696, 705,702,688,693,695},
	};

	static final Color2[] colors = {new Color2(0,0,0)};

	public LeftSlope(LevelManager manager)
	{
		super(manager,xPoints, yPoints, colors, null, 0, 0);

		updateBounds();

		solid = true;
		interactive = true;
	}
}
