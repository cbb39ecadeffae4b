/*
 * Defines a solid, interactive black rectangle spanning x 0 to 2000 and y 1197 to 1280 on the
 * Joust stage, with its bounds computed once at construction.
 */
package Game.Stage.Joust;

import Game.Color2;
import Game.LevelManager;
import Game.Stage.StageObject;

public class CeilingBar extends StageObject{

	static final int[][] xPoints =
	{
		{0,2000,2000,0},
	};
	static final int[][] yPoints =
	{
		{1197,1197,1280,1280},
	};

	static final Color2[] colors = {new Color2(0,0,0)};

	public CeilingBar(LevelManager manager)
	{
		super(manager,xPoints, yPoints, colors, null, 0, 0);

		updateBounds();

		solid = true;
		interactive = true;
	}
}
