/*
 * Supplies a 26-point rock outline between x 1695 and 1897 as one solid, interactive piece of the
 * cave level.
 */
package Game.Stage.DioTest;

import Game.Color2;
import Game.Global;
import Game.LevelManager;
import Game.Stage.StageObject;

public class CurveStage extends StageObject {
    static final int[][] xPoints = new int[][]{
            {1769,1751,1747,1736,1722,1695,1710,
                1740,1751,1788,1809,1833,1852,1870,
                1885,1897,1881,1893,1891,1870,1852,
                1833,1822,1807,1788,1780},
    };
    /**
     * Each y entry belongs to the x entry at the same index, so adding or removing a vertex means
     * editing both arrays at the same position.
     */
    static final int[][] yPoints = new int[][]{
            {879,889,904,926,931,971,1028,
                1050,1073,1080,1092,1092,1084,1072,
                1061,1037,1012,1003,961,943,925,
                924,884,862,857,867},
        };
    static final Color2[] colors = new Color2[]{
        new Color2(0, 0, 0),
    };
    
    public CurveStage(LevelManager manager) {
        super(manager, xPoints, yPoints, colors, Global.loadTextures("rock2.jpg", xPoints.length), 0, 0);
        updateBounds();
        
        solid = true;
        interactive = true;
    }
}
