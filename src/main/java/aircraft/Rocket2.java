package aircraft;

import Game.Color2;
import Game.Engine;
import Game.GameConfig;
import Game.MathUtil;

import shapes.CollisionInfo;

public class Rocket2 extends Shooter {
  final static int[][] shapeX = {
    {-11, -10, -5, -2, -11, -11, -11, -10, -5, -2, -11},
    {-12, -5, 3, 12, 12, 2, -7, -12, -12},
    {12, 14, 16, 17, 16, 14, 12},
  };
  final static int[][] shapeY = {
    {2, 5, 5, 1, 1, 2, -2, -5, -5, -1, -1},
    {2, 2, 2, 2, -2, -2, -2, -2, 0},
    {2, 2, 1, 0, -1, -2, -2},
  };
  final static Color2[] palette = new Color2[] {
    Color2.BLACK, Color2.BLACK, Color2.BLACK
  };
  
  final static int boostFrames = GameConfig.secondsToTicks(0.25);
  
  public Rocket2(Engine game, Plane owner) {
    super(shapeX, shapeY, palette, game, owner);
    setPartsFlag(true);
    // The fills field initializer has already run at this point, so the array exists before the
    // constructor body fills it.
    fills[0] = owner.fireTypes[1];
    fills[1] = owner.fireTypes[0];
    fills[2] = owner.fireTypes[1];
    setFills(fills);
    steerMode = STEER_OFF;
    solid = false;
    setIntervalSeconds(5);
    setSound(7, 0.85f);
    delay = 55;
    speed = 4;
    setAngularSpeed(0);
    setScale(0.55);
  }
  
  double currentSpeed;//current speed of the shot
  
  public final void update() {
    super.update();
    if (!enabled)
      return;
    
    // Accelerates the shot along its facing until it reaches the speed cap
    if (currentSpeed < 18) {
      // Adds 0.21 per frame until the speed reaches 18. From speed 4 with no carried velocity,
      // that takes about 67 frames.
      currentSpeed = currentSpeed + 0.21;
      applyVelocity(currentSpeed * MathUtil.cosDeg(facing), currentSpeed * MathUtil.sinDeg(facing));
    }
  }
  public final void applyVelocity(double velX, double velY) {
    setVelocity(velX, velY);
    // currentSpeed is read back from the real velocity, so acceleration builds on the speed carried
    // over at launch.
    currentSpeed = Math.sqrt(velX * velX + velY * velY);
  }

  Color2[] fills = {
    Color2.BLACK, Color2.WHITE, Color2.BLACK
  };
  
  public final void launch(int x, int y, int heading) {
    super.launch(x, y, heading);
    
    // Preserve the velocity of the shooter in the direction of fire.
    double dx = MathUtil.cosDeg(heading), dy = MathUtil.sinDeg(heading);
    // Projects the target's velocity onto the firing direction. Only the forward part is added,
    // and a negative value slows the rocket.
    double velDot = dx * target.velX + dy * target.velY;
    applyVelocity(velX + velDot * dx, velY + velDot * dy);
  }

  public final void onMessage(int index, CollisionInfo collision) {
    // Only negative indices detonate the rocket; other messages are ignored.
    if (index < 0)
      detonate();
  }

  public final void detonate() {
    // The enabled check and the early disable make the detonation happen only once.
    if (!enabled)
      return;
    disable();
    target.cooldowns[Plane.SLOT_FIRE1] = boostFrames;
    owner.explodeAt(this, intX, intY, 100, 78, 11);
  }
}
