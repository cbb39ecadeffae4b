/*
 * Defines a solid, interactive black platform for the Joust stage, one nine-vertex polygon whose
 * flat y = 603 edge runs from x 1351 to 1697.
 */
package Game.Stage.Joust;

import Game.Color2;
import Game.LevelManager;
import Game.Stage.StageObject;

public class UpperRidge extends StageObject{

	static final int[][] xPoints =
	{
		{1616, 1528, 1397, 1361, 1351, 1697, 1701, 1671, 1643 },
	};
	static final int[][] yPoints =
	{
		{686, 659,  640, 639, 603, 603, 616,          675,  682},
	};

	static final Color2[] colors = {new Color2(0,0,0)};

	public UpperRidge(LevelManager manager)
	{
		super(manager,xPoints, yPoints, colors, null, 0, 0);

		updateBounds();

		solid = true;
		interactive = true;
	}
}
