/*
 * Bullet is a fast shot with a hidden outline and one passive part. After each update, while the
 * shot is visible, that part is recolored to contrast with the background color at the shot's
 * position, so it stays readable over any terrain.
 */
package aircraft;

import Game.Color2;
import Game.Engine;

public class Bullet extends Shooter {
  final static int[][] outlineX = {
    {3, 4, 3, 2, 1, 0, -1, -2, -4, -6, -8, -10, -4, -2, -1, 0, 1, 2},
    {-2, 3, 3, -2}
  };
  final static int[][] outlineY = {
    {1, 0, -1, -2, -1, -1, -1, -1, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2},
    {-1, -1, 1, 1}
  };
  final static Color2[] palette = new Color2[] {
    Color2.WHITE, new Color2(0, 0, 0)
  };
  
  public Bullet(Engine game, Plane owner) {
    super(outlineX, outlineY, palette, game, owner);
    setIntervalSeconds(1.3);
    delay = 30;
    speed = 17;
    setAngularSpeed(0);
    setScale(1.0);

    hidden[0] = true;//hides outline
    passive[1] = true;  
  }
  
  public final void update() {
    super.update();
    if (visible) {
      Color2 c = owner.levelManager.runner.getBackground(intX, intY);
      parts[1].fillColor = Color2.contrastText(c);
    }
  }
}
