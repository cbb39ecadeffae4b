/*
 * Defines a solid, interactive black platform touching the x = 2000 edge of the Joust stage, a
 * seven-vertex polygon with a flat y = 649 edge starting at x 1743.
 */
package Game.Stage.Joust;

import Game.Color2;
import Game.LevelManager;
import Game.Stage.StageObject;

public class RightSlope extends StageObject{

	static final int[][] xPoints =
	{
		{1743,2000,2000,1937,1889, 1757      ,1743},
	};
	static final int[][] yPoints =
	{
		{649,649,695,694,711,693,676},
	};

	static final Color2[] colors = {new Color2(0,0,0)};

	public RightSlope(LevelManager manager)
	{
		super(manager,xPoints, yPoints, colors, null, 0, 0);

		updateBounds();

		solid = true;
		interactive = true;
	}
}
