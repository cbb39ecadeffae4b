/*
 * Sets up the cave level: the constructor fixes its size, scale and background, then fills objects
 * with twelve rock shapes, six power-ups and eight spawn points. Geometry lives in each shape
 * class, so this class only picks the shapes and places the pickups and spawns.
 */
package Game.Stage.DioTest;

import Game.Color2;
import Game.Global;
import Game.LevelManager;
import Game.Stage.Parameter.Bool;
import Game.Stage.Parameter.PositiveDouble;
import Game.Stage.Parameter.PositiveInt;
import Game.Stage.Parameter.PowerupList;
import Game.Stage.Parameter.TeamIndex;
import Game.Stage.PowerUp;
import Game.Stage.SpawnPoint;
import Game.Stage.StageObject;
import Game.Stage.StageRunner;

public class Level_DioTest extends StageRunner {

    public Level_DioTest(LevelManager manager) {
        super(manager);
        levelName = "Cave";
        // 2000 and 1250 match the outer coordinates the shapes use, such as RidgeStage ending at x
        // 2000 and DomeStage reaching y 1250.
        screenWidth = 2000;
        screenHeight = 1250;
        scale = 0.255;
        background = new Color2(222, 222, 222);
        // On a server the image is never loaded and backgroundImage keeps the superclass's value;
        // with a count of 1, element 0 is the only texture returned.
        if(!manager.engine.isServer()) {
            backgroundImage = Global.loadTextures("stone4.jpg", 1)[0];
        }
        
        // The size must be the last index plus one: shapes 0 to 11, power-ups 12 to 17 and spawns
        // 18 to 25 give 26, so any added object needs a larger array.
        objects = new StageObject[26];
        
        objects[0] = new SlopeStage(manager);
        objects[1] = new RidgeStage(manager);
        objects[2] = new TwinPeakStage(manager);
        objects[3] = new TriplePeakStage(manager);
        objects[4] = new HillStage(manager);
        objects[5] = new ArchStage(manager);
        objects[6] = new QuadLedgeStage(manager);
        objects[7] = new CurveStage(manager);
        objects[8] = new ValleyStage(manager);
        objects[9] = new BumpStage(manager);
        objects[10] = new DomeStage(manager);
        objects[11] = new DipStage(manager);
        objects[12] = new PowerUp(manager, "blah", 1900, 1115, 0, new PositiveDouble(15.0), new PowerupList(new int[]{0, 1, 2, 3, 4, 5}), new TeamIndex(0), new Bool(false), new PositiveInt(0), new PositiveDouble(0.0));
        objects[13] = new PowerUp(manager, "blah", 1468, 372, 0, new PositiveDouble(15.0), new PowerupList(new int[]{0, 1, 2, 3, 4, 5}), new TeamIndex(0), new Bool(false), new PositiveInt(0), new PositiveDouble(0.0));
        objects[14] = new PowerUp(manager, "blah", 726, 355, 0, new PositiveDouble(15.0), new PowerupList(new int[]{0, 1, 2, 3, 4, 5}), new TeamIndex(0), new Bool(false), new PositiveInt(0), new PositiveDouble(0.0));
        // This power-up alone gets 10.0 instead of 15.0 as its fifth argument.
        objects[15] = new PowerUp(manager, "blah", 1035, 604, 0, new PositiveDouble(10.0), new PowerupList(new int[]{0, 1, 2, 3, 4, 5}), new TeamIndex(0), new Bool(false), new PositiveInt(0), new PositiveDouble(0.0));
        objects[16] = new PowerUp(manager, "blah", 576, 1066, 0, new PositiveDouble(15.0), new PowerupList(new int[]{0, 1, 2, 3, 4, 5}), new TeamIndex(0), new Bool(false), new PositiveInt(0), new PositiveDouble(0.0));
        objects[17] = new PowerUp(manager, "blah", 318, 80, 0, new PositiveDouble(15.0), new PowerupList(new int[]{0, 1, 2, 3, 4, 5}), new TeamIndex(0), new Bool(false), new PositiveInt(0), new PositiveDouble(0.0));
        // Spawns alternate sides, odd numbers near x 127 with -5 and even numbers near x 1898 with
        // -185, with y going from 513 to 737 across the four pairs.
        objects[18] = new SpawnPoint(manager, "spawn 1", 127, 513, -5, null);
        objects[19] = new SpawnPoint(manager, "spawn 2", 1898, 541, -185, null);
        objects[20] = new SpawnPoint(manager, "spawn 3", 127, 580, -5, null);
        objects[21] = new SpawnPoint(manager, "spawn 4", 1899, 593, -185, null);
        objects[22] = new SpawnPoint(manager, "spawn 5", 127, 658, -5, null);
        objects[23] = new SpawnPoint(manager, "spawn 6", 1897, 651, -185, null);
        objects[24] = new SpawnPoint(manager, "spawn 7", 122, 737, -5, null);
        objects[25] = new SpawnPoint(manager, "spawn 8", 1892, 711, -185, null);
        
        
    }
    
}
