/*
 * Escort is a stationary charge that targets its own owner and takes its colors from the owner's
 * base color. As it runs, its center part is tinted from its progress. Any message makes it
 * explode once at its position through the owner's explodeAt, and the enabled check stops a second
 * explosion.
 */
package aircraft;

import Game.Color2;
import Game.Engine;

import shapes.CollisionInfo;

public class Escort extends Shooter {
  final static int[][] outlineX = new int[][] {
    {-10, -7, 0, 7, 10, 7, 0, -7},
    {-6, -5, -3, -2, -1, 0, 1, 2, 3, 5, 6, 5, 3, 2, 1, 0, -1, -2, -3, -5},
    {-1, -2, -2, -1, 1, 2, 2, 1}
  };
  final static int[][] outlineY = new int[][] {
    {0, 7, 10, 7, 0, -7, -10, -7},
    {0, 1, 2, 3, 5, 6, 5, 3, 2, 1, 0, -1, -2, -3, -5, -6, -5, -3, -2, -1},
    {2, 1, -1, -2, -2, -1, 1, 2}
  };
  final static Color2[] palette = new Color2[] {
    Color2.RED, Color2.BLACK, Color2.BLACK
  };
  
  public Escort(Engine game, Plane owner) {
    super(outlineX, outlineY, palette, game, owner);
    // Parts take the owner's fire color darkened twice; fills[1] below uses it darkened once.
    setPartsFlagAndPaint(true, owner.getBaseColor().darker().darker());
    // target is the owner itself, and steering is off, so the shot stays where it was launched.
    target = owner;
    steerMode = STEER_OFF;
    passive[0] = true;
    parts[0].visible = false;
    // Each Escort gets its own array, and update changes fills[2] on this array directly.
    fills  = new Color2[] {
      Color2.RED, Color2.YELLOW, new Color2(0, 0, 0)
    };
    fills[1] = owner.getBaseColor().darker();
    setFills(fills);
    setIntervalSeconds(5);
    setSound(9, 1);
    delay = 25;
    speed = 0;
    setAngularSpeed(0);
    setScale(1.0);
  }
  
  public final void update() {
    super.update();
    if (enabled) {
      // Red follows getProgress and green is a fifth of it, so the core shifts from black toward a
      // red-orange as progress rises.
      fills[2].red = (float)getProgress();
      fills[2].green = 0.2f * (float)getProgress();
      fills[2].blue = 0;
      setFills(fills);
    }
  }
  
  public Color2[] fills;
  
  public final void launch(int x, int y, int heading) {
    super.launch(x, y, heading);
  }
  
  public final void onMessage(int index, CollisionInfo collision) {
    explode();
  }

  public final void explode() {
    // Returns early once disabled, so repeated messages cause only one explosion.
    if (!enabled)
      return;
    disable();
    owner.explodeAt(this, intX, intY, 100, 50, 12);
  }
}
