/*
 * Beam is a weapon that never moves. Launching it makes the plane held in target uncollidable,
 * gives that plane shield time and an energy buffer, and halts it. Over the first warmupFrames
 * ticks update shrinks the shape. At activeFrames it jumps to the plane's spot and runs
 * applyBeamDamage, then grows back while render draws a widening ring there. Messages -2 and -1
 * finish or cut short the firing, and finish runs applyBeamDamage before disabling.
 */
package aircraft;

import Game.Color2;
import Game.Engine;
import Game.GLRenderer;
import Game.GameConfig;
import Game.Stage.StageObject;

import shapes.CollisionInfo;

public class Beam extends Shooter {
  final static int[][] outlineX = {
    {-4, -2, -1, 0, 1, 2, 4, 11, 4, 2, 1, 0, -1, -2, -4, -11}
  };
  final static int[][] outlineY = {
    {-1, -2, -4, -11, -4, -2, -1, 0, 1, 2, 4, 11, 4, 2, 1, 0}
  };
  final static Color2[] palette = new Color2[] {
    new Color2(255, 255, 255)
  };
  /**
   * Phase lengths in ticks: shrink, firing window (ending at activeFrames), and the extra time
   * counted in the interval.
   */
  final static int warmupFrames = GameConfig.secondsToTicks(0.3);
  final static int activeFrames = GameConfig.secondsToTicks(1.3);
  final static int cooldownFrames = GameConfig.secondsToTicks(0.3);

  public Beam(Engine game, Plane owner) {
    super(outlineX, outlineY, palette, game, owner);
    setInterval(activeFrames + cooldownFrames);
    
    // Zero speed and no steering keep the beam at its launch point until update moves it.
    speed = 0;
    steerMode = STEER_OFF;
  }

  private int targetX;
  private int targetY;
  private boolean armed;

  public final void launch(int x, int y, int heading) {
    super.launch(x, y, heading);
    
    collidable = false;
    target.collidable = false;//can't be hit

    // The shield lasts at least the firing window, and a longer shield already running is kept.
    target.cooldowns[Plane.SLOT_SHIELD] = Math.max(activeFrames, target.cooldowns[Plane.SLOT_SHIELD]);
    if (target.isPowerupActive)
      target.energyBuf = target.baseEnergyCap + 5;
    else {
      // Takes the square root of the kinetic energy, adds max((10 - s) / 2, 1.5), and squares it.
      // For example 16 gives 4 + 3 = 7, so 49; 100 gives 10 + 1.5, so 132.25; zero or less gives 0
      // + 5, so 25.
      double d1 = target.computeKineticEnergy();
      d1 = d1 > 0 ? Math.sqrt(d1) : 0;
      d1 += Math.max((10 - d1) / 2, 1.5);
      d1 = Math.max(0.1, d1);
      target.energyBuf = d1 * d1;
    }
    // Stop the player.
    target.speed = 1000;
    target.isDiving = false;
    target.updateTrajectory();
    target.horizontalVelocity = 0;
    target.verticalVelocity = 0;
    
    // Until this runs, applyBeamDamage only restores collidability and returns.
    arm();
  }

  public final void onMessage(int index, CollisionInfo collision) {
    if (index == -2)
      finish();
    else if (index == -1)
      interruptFiring();
  }

  public final boolean isFiring() {
    // True from launch until ticks reaches activeFrames.
    return enabled && ticks < activeFrames;
  }
  
  public final double getChargeRatio() {
    return ticks / (double)activeFrames;
  }
  public final void interruptFiring() {
    if (isFiring()) {
      // Moves ticks to just before activeFrames, so isFiring turns false and the jump step comes
      // next.
      ticks = activeFrames - 1;
      target.setCooldown(Plane.SLOT_FIRE2, target.fire2Cost);
    }
  }
  
  public final void update() {
    // The rest of update still runs on this tick after finish.
    if (target.isDead)
      finish();
    if (ticks < warmupFrames) {
      // Scale falls from 6 toward 0; halfway through warmup it is 3.
      setBaseScale(6.0 - 6.0 * ticks / warmupFrames);
      setAngleInt(facing);
    } else if (ticks == activeFrames) {
      // targetX and targetY are kept for the ring that render draws.
      targetX = target.intX;
      targetY = target.intY;
      moveTo(targetX, targetY);
      applyBeamDamage();
      target.setCooldown(Plane.SLOT_FIRE2, target.fire2Cost);
    } else if (ticks > activeFrames && ticks < activeFrames + warmupFrames) {
      // This mirrors the shrink: scale climbs from 0 back toward 6.
      setBaseScale(6.0 * (ticks - activeFrames) / warmupFrames);
      setAngleInt(facing);
    }
    super.update();
  }
  
  public final void render(GLRenderer g) {
    if (!visible)
      return;
    if (ticks < warmupFrames || (ticks > activeFrames && ticks < activeFrames + warmupFrames))
      super.render(g);
    else if (ticks >= activeFrames) {
      // The ring radius grows 9 pixels per tick past activeFrames, so two ticks later the box is
      // 36 pixels wide. Clearing visible makes the next render return early.
      int rad = ticks - activeFrames;
      g.setColor(Color2.WHITE);
      g.drawOutlineEllipse(targetX - 9 * rad, targetY - 9 * rad, 18 * rad, 18 * rad);
      visible = false;
    }
  }
  
  public final void applyBeamDamage() {
    // This runs even when the beam is not armed, so a living plane is made hittable again.
    target.collidable = !target.isDead;
    if (!armed)
      return;
    target.cooldowns[Plane.SLOT_SHIELD] = 0;
    // posX is the beam's position, which update has moved to the plane. A living own-team plane
    // that lands beyond the screen width or inside a solid object it can collide with takes 1000
    // damage.
    if (target.isOwnTeam() && !target.isDead) {
      owner.sendPlayerUpdate(target);
      // Send a player move if off the map or inside a solid object.
      if (posX < 0 || posX > owner.levelManager.runner.screenWidth)
        owner.applyDamage(target.teamId, 1000, -1);
      else {
        for (StageObject obj : owner.levelManager.runner.objects) {
          if (obj.solid && obj.canCollide(target) && obj.overlaps(target)) {
            owner.applyDamage(target.teamId, 1000, -1);
            break;
          }
        }
      }
    }
  }
  public final void finish() {
    applyBeamDamage();
    disable();
  }
  
  private void arm() {
    armed = true;
  }
}
