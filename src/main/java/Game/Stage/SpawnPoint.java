/*
 * A level object that, when built without a level manager, creates a plane sprite for the chosen
 * player index and keeps it in the same position and heading. Moving or rotating the object goes
 * through overrides that pass the change on to that sprite, and draw paints the sprite after the
 * base shape. With a manager, no sprite is created.
 */
package Game.Stage;

import Game.Color2;
import Game.Engine;
import Game.GameConfig;
import Game.LevelManager;
import Game.Stage.Parameter.PlayerIndex;
import shapes.CollisionObject;

import LevelEdit.LevelEdit;

import java.awt.Graphics;

// Used by the level editor to display the place that a player will spawn on a level.
public class SpawnPoint extends StageObject {
	CollisionObject playerSprite;
	
	public SpawnPoint(LevelManager tm, String name, int x, int y, int rotation, PlayerIndex playerIndex) {
		super(tm, new int[0][], new int[0][], new Color2[] {}, null, name, x, y, rotation);
		if (tm==null) {
			// The plane type cycles every 5 players and the color every palette length, e.g.
			// player 7 gets type 3 and color 7 modulo the palette size.
			playerSprite=Engine.createPlane(1+playerIndex.getValue() % 5, -1, GameConfig.colorPalette[(playerIndex.getValue() % GameConfig.colorPalette.length)], null);
			// Copying the plane's radius makes the object's size match the sprite drawn.
			radius=playerSprite.radius;
			this.moveTo(x, y);
			this.setAngleInt(rotation);
		}
	}
	
	static final public String[] getParamDescription() {
		return new String[] {"player index"};
	}
	public static final Object[] getParamDefaults(LevelEdit le) {
		return new Object[] {new PlayerIndex(0)};
	}

	public final void moveTo(int x, int y) {
		super.moveTo(x, y);
		if (playerSprite!=null) playerSprite.moveTo(x, y);
	}
	
	public final void setAngleInt(int angleIndex) {
		super.setAngleInt(angleIndex);
		if (playerSprite!=null) {
			playerSprite.setAngleInt(angleIndex);
			// After rotation, the sprite's points are recomputed to match the new angle.
			playerSprite.updatePositionsIfMoved();
		}
	}
	
	public final void draw(boolean visible, boolean selected, Graphics g) {
		super.draw(visible, selected, g);
		playerSprite.paint(g);
	}
}
