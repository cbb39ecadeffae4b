/*
 * Defines a 32-point rock outline hugging the level's left edge: it begins at (0, 1102) and ends
 * at (0, 697), and the points between reach no further right than x 112.
 */
package Game.Stage.DioTest;

import Game.Color2;
import Game.Global;
import Game.LevelManager;
import Game.Stage.StageObject;

public class DipStage extends StageObject {
    static final int[][] xPoints = new int[][]{
            {0,57,70,71,60,77,99,
                100,91,73,57,64,59,44,
                64,51,55,50,42,66,80,
                112,98,67,42,50,72,57,
                55,47,34,0},
    };
    static final int[][] yPoints = new int[][]{
            {1102,1101,1086,1077,1064,1060,1046,
                1022,1013,1029,1023,996,981,965,
                931,909,886,871,856,850,834,
                835,816,804,798,772,753,719,
                698,695,703,697},
        };
    static final Color2[] colors = new Color2[]{
        new Color2(0, 0, 0),
    };
    
    public DipStage(LevelManager manager) {
        super(manager, xPoints, yPoints, colors, Global.loadTextures("rock2.jpg", xPoints.length), 0, 0);
        updateBounds();
        
        // Every shape class in this package sets this same pair of flags after updateBounds runs.
        solid = true;
        interactive = true;
    }
}
