/*
 * BomberPlane is a heavy plane. A forward slot fires Bullets through the tailgun heading, which
 * swivels toward the nearest enemy behind it, and a side slot drops Bombs with a random spread.
 * buildFills turns the fire color into part colors. The constructor sets flight and energy stats
 * and hides the outline part. A FlashEffect gunner is triggered by shots from the first weapon,
 * updated after each plane update, and drawn over the plane.
 */
package aircraft;

import Game.Color2;
import Game.Engine;
import Game.GLRenderer;
import Game.GameConfig;
import Game.MathUtil;

import effects.FlashEffect;

public class BomberPlane extends Plane {
  final static int[][] outlineX = {
      {21, 20, 17, 14, 11, 8, 5, 1, -2, -6, -2, -11, -13, -15, -17, -17, -17, -15, -18, -20, -21, -18, -15, -12,
          -10, -5, 0, 4, 7, 10, 15, 20},
      {-15, -17, -17, -15, -13, -11, -11},
      {21, 20, 15, 10, 6, -10, -12, -15, -21, -15, -11, 17, 20},
      {16, 20, 15, 14},
      {7, 7, 8, 8, 7},
      {7, 9, 7},
      {-7, 7, 8, 7, 5, -7}
  };
  final static int[][] outlineY = {
      {0, -1, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -4, -4, -3, -2, -1, 0, 3, 6, 7, 7, 7, 4, 3, 3,
          3, 3, 3, 4, 4, 1},
      {0, -1, -3, -4, -4, -3, 0},
      {0, 1, 4, 4, 3, 3, 4, 7, 7, -1, -3, -3, -1},
      {1, 1, 4, 2},
      {1, 7, 7, -5, -5},
      {2, 1, 0},
      {-2, -1, 1, 2, 2, 0},
  };
  final static Color2[] palette = new Color2[]{
      new Color2(0, 0, 0), new Color2(153, 153, 153), new Color2(204, 204, 204), new Color2(0, 102, 255),
      new Color2(102, 102, 102), new Color2(102, 102, 102), new Color2(153, 153, 153)
  };

  @SuppressWarnings("hiding")
  public final Color2[] buildFills(Color2 fires) {
    // Starts from a copy of the palette, so parts 0 and 3 keep the palette's black and blue.
    Color2[] fireTypes = new Color2[palette.length];
    for (int i = 0; i < fireTypes.length; i++)
      fireTypes[i] = palette[i];
    // The tail part gets the inverse of the fire color, darkened.
    Color2 tail = fires.invert();
    tail = tail.darker();
    fireTypes[1] = fires.darker();
    fireTypes[2] = fires;
    fireTypes[4] = Color2.GRAY;
    fireTypes[5] = Color2.GRAY;
    fireTypes[6] = tail;
    return fireTypes;
  }

  FlashEffect gunner;

  public BomberPlane(int planeId, Engine game, Color2 color) {
    super(planeId, game, outlineX, outlineY, color);

    setDisplayName("Bomber");

    setDescription("Not the most agile plane, but a strong engine allows it to maintain altitude advantage");
    setFire1Label("Tailgunner - will swivel to target nearest trailing enemy");
    setFire2Label("Bombs");

    setMaxAmmo(250);
    baseEnergyCap = 60;
    energyDecay = 0.0015;
    // Adds to the inherited gain rather than replacing it.
    energyGain += 0.065;
    pitchStep = 0.5;
    // Damping is twice the step, 1.0 here.
    pitchDamping = 2.0 * pitchStep;
    maxPitch = 5;

    shotPos[0] = 0;
    shotPos[1] = 15;

    hidden[0] = true;//hides outline
    // Only part 0 is hidden; every other part is passive.
    for (int i = 1; i < passive.length; i++)  //sets every part except outline to passive
      passive[i] = true;

    setAngularSpeed(0);
    setScale(1.0);

    gunner = new FlashEffect(this);
  }

  public final void configure()
  {
    fire1Cost = GameConfig.secondsToTicks(0.200);
    fire1Ammo = 140;
    // The slot count comes from slotsFor, given the cost and a freshly made Bullet.
    setFireCount(slotsFor(fire1Cost, createFrontGun()));
    fire2Cost = GameConfig.secondsToTicks(0.225);
    fire2Ammo = 300;
    setFire2Count(slotsFor(fire2Cost, createSideGun()));
  }

  public final int getRegenRate() {
    return 10;
  }

  public final Shooter createFrontGun() {
    return new Bullet(game, this);
  }

  public final Shooter createSideGun() {
    return new Bomb(game, this);
  }

  //used for Bomber tailgun
  public final int fire1Heading() {
    // Aims straight back by default. Among hostile planes closer than 400 pixels (160000 is 400
    // squared), it picks the nearest whose wrapped angle from the reverse heading lies strictly
    // between -25 and 25 degrees, and adds that angle. Facing 90 with such an enemy at +10 returns
    // 280.
    int rHeading = facing + 180;
    int offset = 0;
    int minDistance2 = 160000;
    for (int i = 0; i < game.planeCount(); i++) {
      Plane p = game.getPlane(i);
      if (game.isHostile(this, p)) {
        int d = MathUtil.distanceSquared(intX, intY, p.intX, p.intY);
        // minDistance2 shrinks only for planes inside the cone, so a closer plane outside the cone
        // does not block a farther one inside it.
        if (d < minDistance2) {
          int angle = MathUtil.wrapAngle((int) MathUtil.angleDeg(p.intX - intX, p.intY - intY) - rHeading);
          if (angle < 25 && angle > -25) {
            offset = angle;
            minDistance2 = d;
          }
        }
      }
    }
    return rHeading + offset;
  }

  public final void onShotFired(Shooter shooter) {
    // The gunner effect reacts only to shots of the first weapon.
    if (inFire1Range(shooter.messageId))
      gunner.trigger();
    super.onShotFired(shooter);
  }
  
  public final int getSpriteXOffset() {
    // The sprite offset is vertex 8 of part 0's current points.
    return parts[0].xs[8];
  }
  public final int getSpriteYOffset() {
    return parts[0].ys[8];
  }

  public final int fire2Heading() {
    // Spread is 20 - r * 40 for r in [0, 1), rounded, so roughly -20 to 20 degrees; r = 0.25 gives
    // facing + 10.
    int angle = Math.round(20.0f - (float) Math.random() * 40.0f);
    return facing + angle;
  }

  public final void update()
  {
    super.update();
    gunner.update();
  }

  public final void render(GLRenderer g) {
    super.render(g);

    // The gunner is drawn only when an engine is attached.
    if (game != null) {
      gunner.draw(g);
    }
  }
}
