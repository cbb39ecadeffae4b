/*
 * Groups four separate rock outlines into one solid, interactive stage object, so each parallel
 * array holds four rows and four textures are requested.
 */
package Game.Stage.DioTest;

import Game.Color2;
import Game.Global;
import Game.LevelManager;
import Game.Stage.StageObject;

public class QuadLedgeStage extends StageObject {
    /**
     * Row sizes are 11, 12, 10 and 7, and yPoints repeats exactly those sizes row by row, so each
     * x pairs with the y at the same row and index.
     */
    static final int[][] xPoints = new int[][]{
            {1100,1114,1129,1145,1169,1174,1167,
                1144,1121,1104,1093},
            {1015,1030,1047,1071,1079,1072,1044,
                1028,1004,973,981,1001},
            {1029,1006,989,985,1000,1029,1068,
                1076,1048,1046},
            {971,943,919,921,937,971,964},
    };
    static final int[][] yPoints = new int[][]{
            {609,594,578,576,590,619,647,
                668,652,657,632},
            {542,542,548,532,504,479,467,
                480,488,504,524,534},
            {673,695,692,709,732,749,742,
                716,703,686},
            {588,578,589,620,648,641,611},
    };
    /**
     * These four use 51,51,51 where every other shape in the package uses 0,0,0.
     */
    static final Color2[] colors = new Color2[]{
            new Color2(51, 51, 51),
            new Color2(51, 51, 51),
            new Color2(51, 51, 51),
            new Color2(51, 51, 51),
        };
        
    public QuadLedgeStage(LevelManager manager) {
        super(manager, xPoints, yPoints, colors, Global.loadTextures("rock2.jpg", xPoints.length), 0, 0);
        updateBounds();
        
        solid = true;
        interactive = true;
    }
}
