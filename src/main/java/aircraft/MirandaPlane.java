/*
 * MirandaPlane has a charge cannon and a beam shift. tryFireOne pays energy and starts chargeTime
 * at 125. Each update raises it by up to 18 toward 1250 and drains energy. Releasing action 0, or
 * running dry at full charge, calls stopCharge, which fires a BounceShot sized by chargeTime and
 * then clears it. The second weapon is a single Beam. Pressing fire two again while it fires, or
 * switching weapons, sends the -1 hit that Beam treats as an interrupt. While uncollidable the
 * plane wraps at the edges only onto free spots and draws markers instead of its body. save and
 * load carry chargeTime.
 */
package aircraft;

import Comm.Buffer;

import Game.Color2;
import Game.Engine;
import Game.GLRenderer;
import Game.GameConfig;
import Game.Global;
import Game.MathUtil;
import Game.Stage.StageObject;

public class MirandaPlane extends Plane {

  // *****Fields*****
  int chargeTime;//cannon charge time

  BounceShot bounceWeapon;
  Beam beamWeapon;

  // *****Outline and color data*****
  
  final static int[][] outlineX = Global.addAll(
    new int[][] {
      {0, 4, 7, 8, 12, 13, 45, 48, 34, 39, 47, 51, 53, 60, 73, 73, 73, 60, 58, 55, 50, 48, 33, 33, 32, 28, 27, 27, 28, 29, 30, 30, 25, 25, 20, 19, 19, 20, 24, 24, 28, 23, 0},
      {23, 28, 30, 30, 29, 28, 27, 27, 28, 32, 33, 33, 39, 34, 48, 45, 13, 12, 8, 7, 4, 0, 0},
      {19, 19, 20, 24, 24, 60, 60},
      {13, 15, 40, 41, 41, 40},
    }, -36);
  
  final static int[][]outlineY = Global.multiplyAll(Global.addAll(
    new int[][] {
      {15, 19, 19, 18, 18, 19, 19, 14, 14, 9, 9, 12, 13, 10, 10, 9, 7, 7, 5, 3, 3, 5, 5, 1, 0, 0, 1, 2, 3, 3, 4, 5, 5, 4, 4, 5, 7, 8, 8, 9, 9, 14, 14},
      {14, 9, 5, 4, 3, 3, 2, 1, 0, 0, 1, 5, 9, 14, 14, 19, 19, 18, 18, 19, 19, 15, 14},
      {6, 7 , 8, 8, 9, 9, 6},
      {15, 18, 18, 17, 16, 15},
    }, -9), -1);

  final static Color2[] palette = new Color2[] {
    Color2.BLACK, Color2.BLACK, Color2.BLACK, Color2.BLACK
  };
  
  final static Color2 bodyColor = new Color2(125, 138, 183);
    
  public final Color2[] buildFills(Color2 fires) {
    // Parts 0 and 1 take the fire color and parts 2 and 3 a darker one; the result is also stored
    // in fireTypes.
    fireTypes = new Color2[palette.length];
    fireTypes[0] = fires;
    fireTypes[1] = fires;
    fireTypes[2] = fires.darker();
    fireTypes[3] = fires.darker();
    return fireTypes;
  }
  
  // *****Constructor*****
  
  public MirandaPlane(int teamId, Engine game, Color2 color) {
    super(teamId, game, outlineX, outlineY, color);
    
    setDisplayName("Miranda");

    setDescription("tech");
    setFire1Label("Charge Cannon: press and hold fire to charge, release fire to discharge.");
    setFire2Label("Dimensional Shift");
    
    // These three-point buffers are reused every frame for the marker triangles.
    shotXs = new int[3];
    shotYs = new int[3];
    
    setAngularSpeed(0);
    isVisible = true;
    
    shotPos[0] = 0;
    shotPos[1] = 14;

    setScale(0.7);
    pitchStep = 0.64;
    pitchDamping = 3 * pitchStep;
    maxPitch = 7;
    stallPitch = maxPitch / 2;
    baseEnergyCap = 62;
    drag = 0.83;
    setMaxAmmo(180);
    energyGain = energyGain + 0.01;
  }
  
  public final Shooter createFrontGun() {
    return new BounceShot(game, this);
  }
  
  public final Shooter createSideGun() {
    return new Beam(game, this);
  }

  
  // *****Weapons*****
  
  public final void configure() {
    fire1Cost = GameConfig.secondsToTicks(0.24);
    fire1Ammo = 250;
    setFireCount(slotsFor(fire1Cost, createFrontGun()));
    // Takes the last fire 1 slot, at index shotCount - 1.
    bounceWeapon = (BounceShot)shots[shotCount - 1];
    fire2Cost = GameConfig.secondsToTicks(0.4);
    fire2Ammo = 700;
    // A single beam slot, read from the last shot index the same way as bounceWeapon.
    setFire2Count(1);
    beamWeapon = (Beam)shots[shotCount - 1];
  }
  
  public final int getRegenRate() {
    return 9;
  }
  
  public final void tryFireOne() {
    // Charging needs the plane able to fire and holding at least fire1Ammo energy.
    if (!canFire() || !hasEnergy(fire1Ammo))
      return;
    // Charging starts only when the cooldown is ready and no charge is under way. It starts at
    // 125, one tenth of the 1250 maximum.
    if (isCooldownReady(SLOT_FIRE1) && chargeTime == 0) {
      // Consume energy and start charging
      setCooldown(SLOT_FIRE1, fire1Cost);
      tryUseEnergy(fire1Ammo);
      chargeTime = 125;
    }
  }
  
  public final void tryFireTwo() {
    // While the beam fires and the fire two cooldown is ready, a press ends the beam instead of
    // firing again.
    if (beamWeapon.isFiring() && isCooldownReady(SLOT_FIRE2))
      interruptBeam();
    else
      super.tryFireTwo();
  }
  
  public final boolean getHitFlag() {
    // The hit flag also reads true while the plane is uncollidable.
    return super.getHitFlag() || !collidable;
  }
  
  //wraps around the world edges; while not collidable, only if the spot on the other side is free
  public final void keepInBounds() {
    // Crossing the right edge moves the plane to x = 0, testing point (1, intY) first; crossing
    // the left edge tests screenWidth - 1.
    if (posX > game.levelManager.runner.screenWidth && (collidable || !isBlocked(1, intY)))
      setPosition(0, posY);
    if (posX < 0 && (collidable || !isBlocked(game.levelManager.runner.screenWidth - 1, intY)))
      setPosition(game.levelManager.runner.screenWidth, posY);
  }
 
  /**
   * True when any solid object that can collide with this plane contains the point.
   */
  public final boolean isBlocked(int x, int y) {
    StageObject[] objects = game.levelManager.runner.objects;
    for (int i = 0; i < objects.length; i++) {
      if (objects[i].solid && objects[i].canCollide(this)){
        if (objects[i].containsPoint(x, y))
          return true;
      }
    }
    return false;
  }
  public final void onWeaponChanged(Shooter weapon) {
    // Switching to any weapon other than the beam ends a beam in progress.
    if (weapon != beamWeapon && beamWeapon.isFiring())
      interruptBeam();
  }
  public final void interruptBeam() {
    game.sendHit(teamId, beamWeapon.messageId, -1, null);
  }

  /**
   * chargeTime is cleared only after fireOne, so anything reading miranda.chargeTime while the shot
   * is made, such as BounceShot.onSave, still sees the charge.
   */
  public final void stopCharge() {
    // The cooldown is set before firing, and chargeTime is cleared only after.
    setCooldown(SLOT_FIRE1, fire1Cost);
    super.fireOne();
    chargeTime = 0;
  }

  public final void explode() {
    // A charge is dropped on explosion, so render shows no ball afterward.
    if (chargeTime > 0)
      chargeTime = 0;
    super.explode();
  }
  
  // *****Updating*****
  
  public final void update() {
    super.update();
    if (chargeTime > 0) {
      // For example, at 1240 the step is min(10, 18) = 10, landing exactly on 1250. From 125 it
      // takes 63 ticks: 62 steps of 18 reach 1241, then one step of 9.
      int dcharge = Math.min(1250 - chargeTime, 18);//charge step, capped so the charge never passes the maximum
      // Only the local player's own plane reads the fire button; other planes end a charge only
      // through stopCharge on empty energy.
      if (isOwnTeam() && !game.localController.isActionDown(0))
        stopCharge();
      else {
        chargeTime = chargeTime + dcharge;
        // With a regen rate of 9, the drain per tick is 10 at full charge, 9 while the beam fires,
        // and otherwise 2 * 9 / 3 = 6 (integer division).
        if (chargeTime == 1250) {
          changeEnergy(-getRegenRate() - 1);
          if (getEnergy() == 0) // Out of energy, release the charge
            stopCharge();
        } else if (beamWeapon.isFiring())
          changeEnergy(-getRegenRate());
        else
          changeEnergy(-2 * getRegenRate() / 3);
      }
    } else if (beamWeapon.isFiring())
      changeEnergy(-getRegenRate());
  }
  
  public final void save(Buffer buffer) {
    // The offset argument 2 must match the one in load.
    buffer.putLongOffset(chargeTime, 2);
  }
  public final void load(Buffer buffer) {
    chargeTime = buffer.getIntOffset(2);
  }
  
  // *****Rendering*****

  /**Returns the radius in pixels of the charge display*/
  public final int chargeScale(int chargeTime, int maxCharge) {
    // Integer version of chargeRadius. For 625 of 1250: 3 + 5625 / 1250 = 3 + 4 = 7 pixels.
    return 3 + 9 * chargeTime / maxCharge; 
  }
  public final double chargeRadius(double charge) {
    return 3.0 + 9.0 * charge;
  }
  
  public final void render(GLRenderer g) {
    // The ball is hidden from other teams while this plane is uncollidable. Its center sits dist
    // pixels ahead along facing, with an inner disc at 75 percent of that radius.
    if (visible && chargeTime > 0 && (collidable || isOwnTeam())) {
      interpolate(true);
      //draws the charge ball in front of the plane
      updatePart(shotPos[0]);
      int dist = chargeScale(chargeTime, 1250);
      int chargex = (int)(intX + dist * MathUtil.cosDeg(facing));
      int chargey = (int)(intY + dist * MathUtil.sinDeg(facing));
      g.setColor(bounceWeapon.parts[0].fillColor);
      g.fillEllipse(chargex - dist, chargey - dist, 2 * dist, 2 * dist);
      dist = (int)(0.75 * dist);
      g.setColor(bounceWeapon.parts[1].fillColor);
      g.fillEllipse(chargex - dist, chargey - dist, 2 * dist, 2 * dist);
      // These calls mirror the interpolate and updatePart pair made before drawing.
      interpolate(false);
      updatePart(shotPos[0]);
    }
    // The own team sees two triangles, radius 10 and then 8, with points at facing and at 135
    // degrees to each side. Their blue, and the inner one's green, fade as the beam's charge ratio
    // rises.
    if (!isDead && !collidable) { // Not collidable: draw triangle markers around the plane
      if (isOwnTeam()) {
        interpolate(true);
        for (int i = 0; i < 2; i++) {
          float d = (i == 0) ? 10 : 8;
          g.setColor3d(0, (i == 0) ? 0 : 1 - beamWeapon.getChargeRatio(), 1 - beamWeapon.getChargeRatio());
          shotXs[0] = (int)Math.round(posX + d * MathUtil.cosDeg(facing));
          shotYs[0] = (int)Math.round(posY + d * MathUtil.sinDeg(facing));
          shotXs[1] = (int)Math.round(posX + d * MathUtil.cosDeg(facing + 135));
          shotYs[1] = (int)Math.round(posY + d * MathUtil.sinDeg(facing + 135));
          shotXs[2] = (int)Math.round(posX + d * MathUtil.cosDeg(facing - 135));
          shotYs[2] = (int)Math.round(posY + d * MathUtil.sinDeg(facing - 135));
          g.drawTriangles(shotXs, shotYs);
        }
        interpolate(false);
      }
      // Shots are still drawn for everyone, but the plane body is not.
      drawShots(g);
    } else
      super.render(g);
  }
  
  private int[] shotXs;
  private int[] shotYs;
}
