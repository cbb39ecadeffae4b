/*
 * Defines a solid, interactive black platform spanning x 715 to 1215 on the Joust stage, one
 * thirteen-vertex polygon with a flat y = 862 edge from x 719 to 1214.
 */
package Game.Stage.Joust;

import Game.Color2;
import Game.LevelManager;
import Game.Stage.StageObject;

public class LongMesa extends StageObject{

	static final int[][] xPoints =
	{
		{719,1214,1215,1163,1150,1118,1103, 1073, 853, 809, 751, 736, 715},
	};
	static final int[][] yPoints =
	{
		{862,862,878,890,901, 898, 905, 931, 909, 911,895, 885, 874},
	};

	static final Color2[] colors = {new Color2(0,0,0)};

	public LongMesa(LevelManager manager)
	{
		super(manager,xPoints, yPoints, colors, null, 0, 0);

		updateBounds();

		solid = true;
		interactive = true;
	}
}
