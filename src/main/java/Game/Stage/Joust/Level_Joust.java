/*
 * Builds the Joust stage by setting its name, a 2000 by 1280 screen, a scale and a background
 * color, then filling a fixed object table with terrain pieces, power-ups and spawn points. Each
 * terrain class supplies its own polygon, so this constructor only creates the instances and fixes
 * their order in the table.
 */
package Game.Stage.Joust;

import Game.Color2;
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

public class Level_Joust extends StageRunner{

	public Level_Joust(LevelManager manager)
	{
		super(manager);

		levelName = "Joust";

		screenWidth = 2000;
		screenHeight = 1280;
		// Computed in floating point, so 51.0 / 200 gives 0.255; integer division 51 / 200 would
		// give 0.
		scale = 51.0 / 200;

		background = new Color2(188,40,72);

		// Sized for exactly 21 entries: indices 0 to 8 hold terrain, 9 to 12 power-ups and 13 to
		// 20 spawn points, so adding an object means growing this length.
		objects = new StageObject[21];

		objects[0] = new LeftLedge(manager);
		objects[1] = new LowerLedge(manager);
		objects[2] = new MidPlatform(manager);
		objects[3] = new LeftSlope(manager);
		objects[4] = new LongMesa(manager);
		objects[5] = new CeilingBar(manager);
		objects[6] = new UpperRidge(manager);
		objects[7] = new RightSlope(manager);
		objects[8] = new FloorStrip(manager);

		// All four power-ups share the same settings, including power-up indices 0 through 5 and a
		// TeamIndex of 0, which stands for no base.
		objects[9] = new PowerUp(manager, "blah", 234, 624, 0, new PositiveDouble(15), new PowerupList(
		new int[]{0,1,2,3,4,5}), new TeamIndex(0), new Bool(false), new PositiveInt(0), new PositiveDouble(0));


		objects[10] = new PowerUp(manager, "blah", 688, 1181, 0, new PositiveDouble(15), new PowerupList(
		new int[]{0,1,2,3,4,5}), new TeamIndex(0), new Bool(false), new PositiveInt(0), new PositiveDouble(0));
		objects[11] = new PowerUp(manager, "blah", 874, 397, 0, new PositiveDouble(15), new PowerupList(
		new int[]{0,1,2,3,4,5}), new TeamIndex(0), new Bool(false), new PositiveInt(0), new PositiveDouble(0));
		objects[12] = new PowerUp(manager, "blah", 1785, 188, 0, new PositiveDouble(15), new PowerupList(
		new int[]{0,1,2,3,4,5}), new TeamIndex(0), new Bool(false), new PositiveInt(0), new PositiveDouble(0));


		// The four spawn points near x = 200 use angle 0, and the four near x = 1660 below use
		// -180.
		objects[13] = new SpawnPoint(manager, "spawn 1", 198, 118, 0, null);
		objects[14] = new SpawnPoint(manager, "spawn 1", 226, 343, 0, null);
		objects[15] = new SpawnPoint(manager, "spawn 1", 225, 555, 0, null);
		objects[16] = new SpawnPoint(manager, "spawn 1", 228, 780, 0, null);

		objects[17] = new SpawnPoint(manager, "spawn 1", 1662, 118, -180, null);
		objects[18] = new SpawnPoint(manager, "spawn 1", 1660, 350, -180, null);
		objects[19] = new SpawnPoint(manager, "spawn 1", 1652, 535, -180, null);
		objects[20] = new SpawnPoint(manager, "spawn 1", 1661, 792, -180, null);

	}
}
