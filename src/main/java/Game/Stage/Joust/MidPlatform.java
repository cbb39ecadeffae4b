/*
 * Defines a solid, interactive black platform for the Joust stage, one nine-vertex polygon whose
 * flat y = 412 edge joins its first and last vertices, at x 691 and 1180.
 */
package Game.Stage.Joust;

import Game.Color2;
import Game.LevelManager;
import Game.Stage.StageObject;

public class MidPlatform extends StageObject{

	static final int[][] xPoints =
	{
		{691, 689, 797,   887,   932 ,  1067   , 1160, 1184, 1180},
	};
	static final int[][] yPoints =
	{
		{412, 432, 460,   462,   475  ,  474  ,457, 449,    412}
	};

	static final Color2[] colors = {new Color2(0,0,0)};

	public MidPlatform(LevelManager manager)
	{
		super(manager,xPoints, yPoints, colors, null, 0, 0);

		updateBounds();

		solid = true;
		interactive = true;
	}
}
