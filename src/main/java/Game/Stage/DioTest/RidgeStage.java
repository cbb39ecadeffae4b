/*
 * Defines a 99-point rock outline spanning the full width along the top: it starts at (65,0) and
 * ends at (2000,0), and the points between stay between y 36 and 191.
 */
package Game.Stage.DioTest;

import Game.Color2;
import Game.Global;
import Game.LevelManager;
import Game.Stage.StageObject;

public class RidgeStage extends StageObject {
    /**
     * Thirteen source rows of seven values are followed by a row of eight, so the pair count is 13
     * × 7 + 8 = 99 in both arrays.
     */
    static final int[][] xPoints = new int[][]{
            {65,56,74,87,112,119,139,
                164,200,219,233,238,262,285,
                292,263,259,284,328,370,390,
                392,434,470,507,568,583,612,
                616,677,687,783,774,802,841,
                850,883,940,976,987,1004,1022,
                1070,1092,1113,1104,1114,1133,1147,
                1158,1189,1220,1236,1230,1204,1216,
                1250,1302,1315,1317,1315,1324,1336,
                1337,1347,1341,1345,1363,1357,1360,
                1393,1433,1455,1473,1530,1542,1558,
                1587,1605,1670,1684,1717,1760,1789,
                1813,1836,1837,1861,1879,1904,1926,
                1940,1924,1924,1940,1947,1952,2000,2000},
    };
    /**
     * The only two zeros are the first and last entries, which anchor both ends of the outline on
     * the top edge.
     */
    static final int[][] yPoints = new int[][]{
            {0,130,130,132,111,91,86,
                98,132,134,126,105,119,120,
                118,79,65,45,54,66,88,
                110,127,147,141,155,166,151,
                126,145,160,155,135,118,120,
                128,104,95,93,109,120,101,
                91,102,120,144,168,188,191,
                181,173,165,148,118,98,51,
                41,57,80,116,157,164,155,
                145,130,112,91,79,63,49,
                46,44,54,64,54,58,70,
                62,56,71,79,71,68,95,
                107,90,66,46,50,36,51,
                80,98,116,128,160,183,186,0},
        };
    static final Color2[] colors = new Color2[]{
        new Color2(0, 0, 0),
    };
    
    public RidgeStage(LevelManager manager) {
        super(manager, xPoints, yPoints, colors, Global.loadTextures("rock2.jpg", xPoints.length), 0, 0);
        updateBounds();
        
        solid = true;
        interactive = true;
    }
}
