/*
 * Defines a solid, interactive black ledge touching the x = 2000 edge of the Joust stage, one
 * nine-vertex polygon whose flat y = 204 edge runs from x 1296 to 2000.
 */
package Game.Stage.Joust;

import Game.Color2;
import Game.LevelManager;
import Game.Stage.StageObject;

public class LowerLedge extends StageObject{

	static final int[][] xPoints = {
		{2000,1296,1297,1495, 1547, 1765, 1798, 1894,2000 },
		};
	static final int[][] yPoints = {
		{204, 204, 247, 268,288,283,253,247, 247},
		};

	static final Color2[] colors = {new Color2(0,0,0)};

	public LowerLedge(LevelManager manager)
	{
		super(manager, xPoints, yPoints, colors, null, 0, 0);

		updateBounds();

		solid = true;
		interactive = true;
	}
}
