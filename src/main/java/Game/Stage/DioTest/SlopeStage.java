/*
 * Defines a 33-point rock outline along the level's left edge whose last three points, (84,0),
 * (0,0) and (0,618), wrap it round the top-left corner.
 */
package Game.Stage.DioTest;

import Game.Color2;
import Game.Global;
import Game.LevelManager;
import Game.Stage.StageObject;

public class SlopeStage extends StageObject {
    static final int[][] xPoints = new int[][]{
            {20,28,30,52,62,69,64,57,77,75,60,
                55,63,61,60,48,68,59,44,53,68,
                82,51,55,70,69,54,60,55,79,
                84,0,0},
    };
    /**
     * The x rows hold 11, 10, 9 and 3 values and the y rows repeat those sizes, giving 33 pairs.
     */
    static final int[][] yPoints = new int[][]{
            {616,616,621,621,615,613,590,576,575,558,535,
                500,490,459,435,406,378,367,357,341,346,
                318,305,278,258,229,202,176,141,129,
                0,0,618},
        };
    static final Color2[] colors = new Color2[]{
        new Color2(0, 0, 0),
    };
    
    public SlopeStage(LevelManager manager) {
        super(manager, xPoints, yPoints, colors, Global.loadTextures("rock2.jpg", xPoints.length), 0, 0);
        updateBounds();
        
        solid = true;
        interactive = true;
    }
}
