/*
 * Supplies the large lower-left rock piece, a 57-point outline whose first three corners,
 * (1079,1057), (1079,1250) and (0,1250), run down the x 1079 side and along y 1250, the level's
 * screen height.
 */
package Game.Stage.DioTest;

import Game.Color2;
import Game.Global;
import Game.LevelManager;
import Game.Stage.StageObject;

public class DomeStage extends StageObject {
    /**
     * The last point, (1079,1054), sits three units above the first, so the outline comes back to
     * the x 1079 side it began on, covering x 0 to 1079 along the bottom.
     */
    static final int[][] xPoints = new int[][]{
            {1079,1079,0,0,61,67,52,
                36,49,35,54,76,109,135,
                156,206,237,271,323,369,380,
                416,460,498,520,537,551,549,
                537,534,538,548,573,597,597,
                594,602,657,643,650,679,716,
                743,771,796,835,865,865,889,
                923,948,983,1007,1022,1036,1067,
                1079},
    };
    static final int[][] yPoints = new int[][]{
            {1057,1250,1250,1095,1099,1129,1152,
                1164,1196,1206,1228,1237,1228,1225,
                1237,1230,1231,1239,1230,1216,1229,
                1237,1234,1220,1226,1212,1195,1175,
                1162,1142,1121,1108,1110,1115,1133,
                1158,1174,1157,1169,1179,1184,1179,
                1155,1166,1178,1172,1153,1128,1131,
                1153,1178,1160,1139,1119,1088,1068,
                1054},
    };
    static final Color2[] colors = new Color2[]{
        new Color2(0, 0, 0),
    };
    
    public DomeStage(LevelManager manager) {
        super(manager, xPoints, yPoints, colors, Global.loadTextures("rock2.jpg", xPoints.length), 0, 0);
        updateBounds();
        
        solid = true;
        interactive = true;
    }
}
