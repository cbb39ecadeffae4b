/*
 * Defines a 50-point rock outline resting on the bottom edge: its first point (1979,1250) and last
 * point (1077,1250) both sit at y 1250, the level's screen height, and between them the profile
 * rises as high as y 995.
 */
package Game.Stage.DioTest;

import Game.Color2;
import Game.Global;
import Game.LevelManager;
import Game.Stage.StageObject;

public class ValleyStage extends StageObject {
    /**
     * Its x values run from 1074 to 1979, next to DomeStage's 0 to 1079 and HillStage's points
     * from 1918 to 2000.
     */
    static final int[][] xPoints = new int[][]{
            {1979,1971,1955,1947,1942,1914,1897,
                1877,1846,1832,1814,1803,1789,1773,
                1749,1735,1715,1684,1665,1661,1611,
                1571,1562,1556,1525,1500,1477,1457,
                1418,1390,1363,1362,1331,1273,1284,
                1282,1238,1220,1201,1186,1178,1152,
                1143,1120,1101,1088,1087,1074,1079,
                1077},
    };
    static final int[][] yPoints = new int[][]{
            {1250,1134,1152,1151,1171,1188,1179,
                1188,1191,1186,1193,1198,1181,1171,
                1174,1164,1169,1173,1153,1128,1126,
                1135,1155,1161,1165,1132,1139,1149,
                1110,1120,1087,1073,1082,1067,1046,
                1022,999,1023,1028,1006,995,996,
                1012,1006,1017,1015,1048,1054,1102,
                1250},
    };
    static final Color2[] colors = new Color2[]{
        new Color2(0, 0, 0),
    };
    
    public ValleyStage(LevelManager manager) {
        super(manager, xPoints, yPoints, colors, Global.loadTextures("rock2.jpg", xPoints.length), 0, 0);
        updateBounds();
        
        solid = true;
        interactive = true;
    }
}
