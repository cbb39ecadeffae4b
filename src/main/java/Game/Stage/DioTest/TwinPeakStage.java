/*
 * Combines two rock outlines, one of 21 points spanning y 154 to 318 and one of 14 points spanning
 * y 384 to 479, into a single solid, interactive stage object.
 */
package Game.Stage.DioTest;

import Game.Color2;
import Game.Global;
import Game.LevelManager;
import Game.Stage.StageObject;

public class TwinPeakStage extends StageObject {
    /**
     * Both rows lie between x 684 and 780, so the two outlines are stacked vertically with a gap
     * from y 318 to 384.
     */
    static final int[][] xPoints = new int[][]{
            {684,700,702,697,697,706,698,698,701,698,705,724,
                748,758,767,777,774,769,775,772,780},
            {702,718,737,756,768,758,759,745,737,739,724,710,
                710,701},
    };
    static final int[][] yPoints = new int[][]{
            {157,187,199,202,220,224,257,268,283,299,316,318,
                311,315,292,278,243,225,194,168,154},
            {398,394,392,384,400,421,440,454,468,479,464,442,
                420,398},
    };
    static final Color2[] colors = new Color2[]{
        new Color2(0, 0, 0),
        new Color2(0, 0, 0),
    };
    
    public TwinPeakStage(LevelManager manager) {
        super(manager, xPoints, yPoints, colors, Global.loadTextures("rock2.jpg", xPoints.length), 0, 0);
        updateBounds();
        
        solid = true;
        interactive = true;
    }
}
