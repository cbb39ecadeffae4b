/*
 * Builds one solid, interactive rock shape for the cave level from a single 25-point outline that
 * starts and ends on x 2000, the level's right edge.
 */
package Game.Stage.DioTest;

import Game.Color2;
import Game.Global;
import Game.LevelManager;
import Game.Stage.StageObject;

public class ArchStage extends StageObject {
    static final int[][] xPoints = new int[][]{
            {2000,1949,1955,1957,1944,1949,1932,
                1937,1974,1970,1966,1975,1969,1961,
                1966,1948,1953,1969,1974,1960,1966,
                1978,1955,1977,2000},
    };
    static final int[][] yPoints = new int[][]{
            {177,175,191,202,224,238,247,
                275,312,327,342,373,436,463,
                489,503,523,533,575,581,595,
                605,618,613,615},
    };
    static final Color2[] colors = new Color2[]{
            new Color2(0, 0, 0),
    };
    
    public ArchStage(LevelManager manager) {
        // xPoints.length counts outlines, not points, so exactly one texture is requested, the
        // same count as the rows in yPoints and colors.
        super(manager, xPoints, yPoints, colors, Global.loadTextures("rock2.jpg", xPoints.length), 0, 0);
        updateBounds();
        
        solid = true;
        interactive = true;
    }
}
