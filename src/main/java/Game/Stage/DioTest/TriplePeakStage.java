/*
 * Bundles three separate rock outlines of 34, 19 and 28 points into one solid, interactive stage
 * object, with one black color and one texture per outline.
 */
package Game.Stage.DioTest;

import Game.Color2;
import Game.Global;
import Game.LevelManager;
import Game.Stage.StageObject;

public class TriplePeakStage extends StageObject {
    /**
     * The line breaks in xPoints and yPoints fall at different places, so vertices must be matched
     * by index within a row, not by source line; each row's x and y counts agree.
     */
    static final int[][] xPoints = new int[][]{
            {1449,1463,1484,1530,1565,1605,1643,1664,1709,1719,1745,
                1760,1762,1760,1774,1773,1770,1758,1763,1744,1736,
                1735,1719,1720,1700,1692,1666,1640,1618,1596,1575,
                1542,1505,1474},
            {1356,1340,1337,1363,1385,1410,1436,1452,1493,1510,1514,
                1497,1470,1444,1420,1403,1390,1375,1365},
            {1369,1388,1426,1448,1477,1486,1516,1541,1548,1559,
                1612,1625,1630,1640,1658,1669,1667,1659,1638,
                1609,1586,1569,1541,1522,1495,1470,1410,
                1380},
    };
    static final int[][] yPoints = new int[][]{
        {234,213,204,218,217,200,216,230,237,263,294,316,
            342,373,394,434,447,422,409,390,371,359,344,
            336,317,295,276,268,265,262,245,248,249,230},
            {312,313,325,342,342,332,338,344,342,337,322,310,
                307,307,307,299,312,310,315},
            {425,406,400,402,391,402,397,392,395,398,362,370,
                392,404,417,439,451,455,452,436,437,446,424,430,
                430,440,432,432},
    };
    /**
     * Three colors for three outlines; loadTextures is likewise asked for xPoints.length, which is
     * 3.
     */
    static final Color2[] colors = new Color2[]{
            new Color2(0, 0, 0),
            new Color2(0, 0, 0),
            new Color2(0, 0, 0),
    };
    
    public TriplePeakStage(LevelManager manager) {
        super(manager, xPoints, yPoints, colors, Global.loadTextures("rock2.jpg", xPoints.length), 0, 0);
        updateBounds();
        
        solid = true;
        interactive = true;
    }
}
