/*
 * Defines a 30-point rock outline on the right side that runs from (2000,703) down to (2000,1250),
 * along the bottom to (1975,1250) and then back up.
 */
package Game.Stage.DioTest;

import Game.Color2;
import Game.Global;
import Game.LevelManager;
import Game.Stage.StageObject;

public class HillStage extends StageObject {
    /**
     * Entries 2 and 3 (zero-based) are both 2000, matching screenWidth in Level_DioTest; changing
     * the level width leaves this edge where it is.
     */
    static final int[][] xPoints = new int[][]{
            {1972,1982,2000,2000,1975,1970,1985,
                1976,1984,1977,1982,1979,1970,1986,
                1982,1968,1984,1980,1968,1943,1918,
                1928,1934,1961,1980,1980,1967,1977,
                1959,1960},
    };
    static final int[][] yPoints = new int[][]{
            {698,705,703,1250,1250,1139,1121,
                1092,1079,1057,1017,993,970,964,
                937,918,900,868,855,843,834,
                816,811,819,796,764,746,733,
                708,695},
        };
    static final Color2[] colors = new Color2[]{
        new Color2(0, 0, 0),
    };
    
    public HillStage(LevelManager manager) {
        super(manager, xPoints, yPoints, colors, Global.loadTextures("rock2.jpg", xPoints.length), 0, 0);
        updateBounds();
        
        solid = true;
        interactive = true;
    }
}
