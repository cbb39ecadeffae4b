package aircraft;

import Comm.Buffer;

import Game.Color2;
import Game.Engine;
import Game.GameConfig;
import Game.MathUtil;

import shapes.CollisionInfo;

/**
 * Shot whose size, delay and hit penalty grow with charge. It bounces on each hit until the charge
 * drops below 0.1.
 */
public class BounceShot extends Shooter {
  final static int[][] outlineX = new int[][] {
    {7, 8, 8, 7, 5, 1, -1, -5, -7, -8, -8, -7, -5, -1, 1, 5},
    {-7, -5, -2, 2, 5, 7, 5, 2, -2, -5}
  };
  final static int[][] outlineY = new int[][] {
    {-2, -1, 1, 2, 3, 4, 4, 3, 2, 1, -1, -2, -3, -4, -4, -3},
    {0, 1, 2, 2, 1, 0, -1, -2, -2, -1}
  };
  final static Color2[] palette = new Color2[] {
    Color2.BLUE, Color2.CYAN
  };

  final static int basePenalty = GameConfig.secondsToTicks(0.15);
  final static int chargePenalty = GameConfig.secondsToTicks(0.5);

  MirandaPlane miranda;
  private double charge;//scaled between 0 and 1 inclusive

  /**Radius of the unscaled shot shape, used to size the shot by its charge**/
  private static double shapeRadius;
  
  public BounceShot (Engine game, Plane owner) {
    super(outlineX, outlineY, palette, game, owner);
    
    miranda = (MirandaPlane)owner;
    setIntervalSeconds(1.14);
    delay = 0;
    speed = 16;
    setAngularSpeed(0);
    setScale(1);
    
    shapeRadius = radius;
  }
    
  private Plane lastHit;
  public final void launch(int x, int y, int heading) {
    super.launch(x, y, heading);
    // The shot takes the charge it is fired with, as the copies of the others do in onLoad.
    setCharge(miranda.chargeTime / 1250.0);
    lastHit = null;
  }
  
  public final void onSave(Buffer buffer) {
    buffer.putLongOffset(miranda.chargeTime, 2);
  }
  
  public final void onLoad(Buffer buffer) {
    // 1250 is the full charge, so a saved chargeTime maps to a charge between 0 and 1.
    setCharge(buffer.getIntOffset(2) / 1250.0);
  }
  
  /**
   * Clamps the charge to 0..1. The scale is 1.3 times the charge radius (3 to 12) over the shape
   * radius kept in shapeRadius.
   */
  public final void setCharge(double percent) {
    charge = Math.max(0, Math.min(1, percent));
    
    //scales the shot by its charge
    setBaseScale(1.3 * miranda.chargeRadius(charge) / shapeRadius);
    
    double minPercent = 0.10;
    // The delay is 43 at charge 0.1 or less and 115 at full charge. At 0.55 it is 43 + round(72 *
    // 0.5) = 79.
    delay = 43 + (int)Math.round(72 * Math.pow(Math.max(0, charge - minPercent) * (1 / (1 - minPercent)), 1));
  }
  public final void retreat() {
    disable();
  }
  public final boolean canTarget(Plane p) {
    // The plane hit last can't be hit again until the next launch clears lastHit.
    if (lastHit == p)
      return false;
    return super.canTarget(p);
  }

  public final void onMessage(int index, CollisionInfo collision) {
    Plane victim = owner.getPlane(index);
    lastHit = victim;
    // Adds basePenalty plus chargePenalty times the charge to cooldown slot 12 of any victim
    // except the local player.
    if (victim != owner.getLocalPlane())
      victim.cooldowns[Plane.SLOT_SPARKS] += basePenalty + (int)Math.round(chargePenalty * Math.pow(charge, 1));
    
    owner.effects.emit(10, intX, intY, (int)(charge * 30));
    
    // Each hit costs 0.15 of charge. A full shot drops below 0.1 on its 7th hit and then ends.
    setCharge(charge - 0.15);

 
    if (charge < 0.1) {
      super.onMessage(index, collision);
   
    } else {
      //only executes if hit something
      if (collision != null) {
        
        //pushes the shot out of the object it hit
        double velX2 = velX;
        double velY2 = velY;
        double newPX = posX + collision.offsetX;
        double newPY = posY + collision.offsetY;
        setPosition(newPX, newPY);
        
        // Reflects the velocity about the normal: v - 2(v.n)n. This keeps the speed only if the
        // normal has unit length.
        double dot = velX2 * collision.normalX + velY2 * collision.normalY;
        setVelocity(velX2 - 2 * dot * collision.normalX, velY2 - 2 * dot * collision.normalY);
      } else {
        setVelocity(-velX, -velY);//reverses the shot
      }
      //points the shot along its new velocity
      setAngle(MathUtil.RAD_TO_DEG * Math.atan2(velY, velX));
    }
  }
  public final String getLabel() {
    return "Miranda_Fire_1.Bounce";
  }
}
