/*
 * Defines a small ten-point rock outline, spanning x 541 to 600 and y 935 to 1024, as one solid,
 * interactive piece of the cave level.
 */
package Game.Stage.DioTest;

import Game.Color2;
import Game.Global;
import Game.LevelManager;
import Game.Stage.StageObject;

public class BumpStage extends StageObject {
    /**
     * final fixes only the reference; the entries stay writable and are shared by all instances.
     */
    static final int[][] xPoints = new int[][]{
            {547,583,600,584,566,569,548,543,541,546},
    };
    static final int[][] yPoints = new int[][]{
            {1021,1024,998,963,950,935,937,958,988,1019},
    };
    static final Color2[] colors = new Color2[]{
            new Color2(0, 0, 0),
    };
    
    public BumpStage(LevelManager manager) {
        super(manager, xPoints, yPoints, colors, Global.loadTextures("rock2.jpg", xPoints.length), 0, 0);
        updateBounds();
        
        solid = true;
        interactive = true;
    }
}
