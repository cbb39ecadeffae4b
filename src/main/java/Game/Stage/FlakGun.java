/*
 * Runs an anti-aircraft gun whose turret, part 0, swivels up to maxTurn degrees from its placed
 * facing and fires four pooled flak shells at a predicted intercept point. Every scanInterval
 * ticks, findTargets looks for the nearest hostile plane a shell can catch, and on each call it
 * checks shell hits. Each tick, update turns the turret toward the target and, on the server, asks
 * for a shot once it is aligned. Target changes, shots and hits are sent as commands 1, 2 and 3
 * and take effect in readCommand. A destroyed gun stays as a visible wreck, and its shells in
 * flight keep updating.
 */
package Game.Stage;

import Game.Color2;
import Game.GLRenderer;
import Game.GameConfig;
import Game.LevelManager;
import Game.MathUtil;
import Game.Stage.Parameter.PositiveDouble;
import Game.Stage.Parameter.PositiveInt;
import Game.Stage.Parameter.TeamIndex;

import aircraft.Plane;
import aircraft.Shooter;

import LevelEdit.LevelEdit;

import java.awt.Color;
import java.awt.Graphics;
import java.util.StringTokenizer;

public class FlakGun extends Destructible
{

   /**
    * Despite the names, baseShape holds the x coordinates and turretShape the y coordinates of
    * both parts: part 0 has 16 vertices and part 1 has 6.
    */
   static final int[][] baseShape = new int[][] { { -4, -3, -2,-2,-1,-1, 1,1, 2,2, 3, 4, 4, 3, -3, -4 }, { -10, -8, -5, 5, 8, 10 } };
   static final int[][] turretShape = new int[][] { { -3, -4, -4, -9, -9, -4, -4, -9, -9, -4, -4, -3, 3, 4, 4, 3 }, { 7, 1, -1, -1, 1, 7 } };

   static final Color2[] colors = { new Color2(153, 153, 153), new Color2(102, 102, 102) };
   int[][] barrelOffsets = { { 0, 3 }, { 0, 8 } };   // part index and vertex index of each barrel muzzle


   int barrelIndex;


   private int baseFacing, maxTurn;
   static final int scanInterval = GameConfig.secondsToTicks(0.5);
   private int randomOffset, targetRadius;
   private double turnRate;


   int targetId;

   private double leadLimit;
   Shooter[] projectiles;
   int cooldown;
   private int fireDelay;

   int reloadTime;
   static final int reloadFrames = GameConfig.secondsToTicks(120.0);


   private double lastDistance;


   public static final String[] getParamDescription()
   {
      return new String[] { "team", "max hp", "targeting radius", "random offset radius", "turning rate", "max turn", "fire delay", "fire speed", "blast bounce", "blast damage", "blast radius" };
   }


   public static final Object[] getParamDefaults(LevelEdit theEditor)
   {
      return new Object[] { new TeamIndex(0), new PositiveInt(500), new PositiveInt(1000), new PositiveInt(70), new PositiveDouble(2.7), new PositiveInt(60), new PositiveDouble(0.75), new PositiveInt(16), new PositiveInt(5), new PositiveInt(40), new PositiveInt(70) };
   }


   public FlakGun(LevelManager theManager, String name, int x, int y, int angle, TeamIndex team, PositiveInt maxHP, PositiveInt targetRadius, PositiveInt randomOffset, PositiveDouble turnRate, PositiveInt maxTurn, PositiveDouble wait, PositiveInt fireSpeed, PositiveInt blastBounce, PositiveInt blastDamage, PositiveInt blastRadius)
   {
      super(theManager, baseShape, turretShape, colors, name, x, y, angle, team.getZeroBased(), maxHP.getValue(), false);

      this.targetRadius = targetRadius.getValue();

      this.randomOffset = randomOffset.getValue();
      this.turnRate = turnRate.getValue();
      this.maxTurn = maxTurn.getValue();

      fireDelay = GameConfig.secondsToTicks(wait.getValue());

      setScale(2);

      setScoreMultiplier(0.3);

      int shellCount = 4;

      projectiles = new FlakShell[shellCount];

      // Each shell is owned by the placeholder plane, or by null when there is no engine, and is
      // forced to target index sideIndex.
      for (int i = 0; i < shellCount; i++)
      {
         projectiles[i] = new FlakShell(engine, engine == null ? null : engine.placeholderPlane, fireSpeed.getValue(), blastBounce.getValue(), blastDamage.getValue(), blastRadius.getValue());
         projectiles[i].setForcedTargetIndex(sideIndex);
      }

      // leadLimit is the time a shell needs to cross the whole targeting radius and caps the
      // intercept time: the defaults give 1000 / 16 = 62.5.
      leadLimit = (double) targetRadius.getValue() / fireSpeed.getValue();
   }


   public final void reset()
   {
      double oldX = posX, oldY = posY;

      // The current facing becomes the center of the swivel arc, and every aiming angle is
      // measured from it. Part 1 is then fixed against rotation and its points are reapplied at
      // scale 1 at the origin, before scale and position are restored.
      baseFacing = facing;

      setScale(1);   // back to original size
      moveTo(0, 0);

      fixedAngle[1] = true;
      parts[1].setPoints(parts[1].xs, parts[1].ys);

      setScale(2);
      setPosition(oldX, oldY);
   }


   public final boolean isOfType(String theType)
   {
      return theType.equals("FlakGun");
   }


   public final void init()
   {
      super.init();

      cooldown = fireDelay;
      targetId = -1;
   }


   public final void activate()
   {
      super.activate();

      reloadTime = reloadFrames;

      hidden[0] = false;
   }


   // the wreck stays visible, only the turret is hidden
   public final void deactivate()
   {
      super.deactivate();

      // Enabled and visible are set again after the base class clears them. Collidable and
      // destroyed keep the values set there.
      enabled = true;
      visible = true;

      hidden[0] = true;
   }


   public final int[] getState()
   {  return new int[] { health, facing, targetId };  }


   public final void setState(int[] newState)
   {
      setHealth(newState[0]);
      setAngleInt(newState[1]);
      targetId = newState[2];
   }


   public final void processCommand(StringTokenizer st)
   {
      // Any guaranteed command restores full health, and its tokens are not read.
      setHealth(maxHealth);
   }


   public final void collideWith(int colid, Plane pl)
   {
      // Own-team planes that carry a power shot pass through without collision handling.
      if (pl.team == sideIndex && pl.hasPowerShot())
         ;
      else
         super.collideWith(colid, pl);
   }


   public final void clearKill()
   {
      super.clearKill();

      engine.explodeAt(null, intX, intY, 90, 100, 5);
   }


   public final int findFreeShell()
   {
      for (int i = 0; i < projectiles.length; i++)
      {
         if (!projectiles[i].enabled)
            return i;
      }

      return -1;
   }


   public final void fireFlak(int shell, int barrel, int heading, int fuseLength)
   {
      int x = parts[barrelOffsets[barrel][0]].xs[barrelOffsets[barrel][1]];
      int y = parts[barrelOffsets[barrel][0]].ys[barrelOffsets[barrel][1]];

      projectiles[shell].launch(x, y, heading);
      projectiles[shell].setInterval(fuseLength);

      engine.effects.addEffect("SmokePuff", x, y, new int[] { 5, 2, 5, (int)(1.5*projectiles[shell].velX), (int)(1.5*projectiles[shell].velY) });

      cooldown = fireDelay;
   }


   // speed of the plane towards this gun; also stores the current distance
   public final double radialSpeed(Plane pl)
   {
      // dx and dy point from the plane to the gun, so the result is positive while the plane
      // closes in. A plane 300 px to the right moving left at 4 gives 1200/300 = 4.
      double dx = intX - pl.intX;
      double dy = intY - pl.intY;
      lastDistance = Math.sqrt(dx*dx + dy*dy);

      return(dx * pl.velX + dy * pl.velY) / lastDistance;
   }


   public final void update()
   {
      super.update();

      for (int i = 0; i < projectiles.length; i++)
         projectiles[i].update();

      // Once destroyed, the gun stops aiming and firing but its shells keep flying.
      if (destroyed) return;

      if (cooldown > 0)
         cooldown--;

      if (targetId != -1)
      {
         Plane pl = engine.getPlane(targetId);

         if (pl == engine.placeholderPlane)
            return;

         double closingSpeed = radialSpeed(pl);

         // the shells cannot catch up with the target
         if (closingSpeed <= -projectiles[0].speed)
            return;

         // Shell and plane close the gap together: 480 px at shell speed 16 and closing speed 4
         // gives 24, capped at leadLimit. The plane's position is projected that far ahead.
         double interceptTime = Math.min(leadLimit, lastDistance / (projectiles[0].speed + closingSpeed));

         int predX = (int) Math.round(pl.posX + pl.velX * interceptTime);
         int predY = (int) Math.round(pl.posY + pl.velY * interceptTime);

         // Scatter of up to randomOffset px is added only on the server, which alone sends fire
         // commands.
         if (engine.isServer())
         {
            float offset = (randomOffset == 0 ? 0 : MathUtil.randomInt(randomOffset));
            int offsetAngle = MathUtil.randomInt(360);

            predX += (int) (MathUtil.cosDeg(offsetAngle) * offset);
            predY += (int) (MathUtil.sinDeg(offsetAngle) * offset);
         }

         int targetAngle = 90-baseFacing+(int) MathUtil.angleDeg(predX-intX, predY-intY);

         int delta = MathUtil.wrapAngle(targetAngle);

         // The aim is clamped to the arc, then the turn is clamped to turnRate. With maxTurn 60, a
         // target at 80 aims at 60, and from a relative facing of 50 the turret turns by 2.7.
         if (delta > maxTurn) delta = maxTurn;
         else if (delta < -maxTurn) delta = -maxTurn;

         double turnDelta = MathUtil.wrapAngle(delta-facing+baseFacing);

         if (turnDelta > turnRate) turnDelta = turnRate;
         if (turnDelta < -turnRate) turnDelta = -turnRate;

         rotateBy(turnDelta);


         int shellIndex = findFreeShell();

         // Firing needs exact alignment with the unclamped targetAngle, so once the turret rests
         // at the arc's edge, a target beyond the arc is tracked but not fired at.
         if (engine.isServer() && shellIndex != -1 && cooldown == 0 && MathUtil.wrapAngle(targetAngle-facing+baseFacing) == 0)
         {
            // Shots alternate between barrels 0 and 1.
            barrelIndex = (barrelIndex + 1) % barrelOffsets.length;

            // Fields are shell, barrel, heading, fuse.
            sendMessage("2`"+shellIndex+"`"+barrelIndex+"`"+(facing-90)+"`"+ (int) Math.round(interceptTime));
         }
      }
   }


   public final void findTargets()
   {
      super.findTargets();

      for (int i = 0; i < projectiles.length; i++)
      {
         // Each enabled shell damages only the first overlapping hostile plane per call, and this
         // check still runs after the gun is destroyed.
         if (!projectiles[i].enabled) continue;

         for (int j = 0; j < engine.planeCount(); j++)
         {
            Plane pl = engine.getPlane(j);

            if (engine.isHostile(sideIndex, pl) && pl.overlaps(projectiles[i]))
            {
               engine.applyDamage(pl.teamId, projectiles[i].delay, -2);
               sendMessage("3`" + i + "`" + engine.localController.playerId);
               break;
            }
         }
      }

      if (destroyed) return;

      // With no hostile plane in range, the placeholder plane becomes the target. Planes with the
      // hit flag set and planes a shell cannot catch are skipped.
      if (engine.getTick() % scanInterval == 0)
      {
         Plane target = engine.placeholderPlane;
         int dstSq = targetRadius * targetRadius;

         for (int i = 0; i < engine.planeCount(); i++)
         {
            Plane pl = engine.getPlane(i);

            if (pl.getHitFlag() || !engine.isHostile(sideIndex, pl))
               continue;

            int sqD = MathUtil.distanceSquared(intX, intY, pl.intX, pl.intY);

            if (sqD < dstSq && radialSpeed(pl) > -projectiles[0].speed)
            {
               dstSq = sqD;
               target = pl;
            }
         }

         // A message is sent only when the target changes. It carries the sender's facing so
         // receivers snap the turret to it.
         if (target.teamId != targetId)
            sendMessage("1`" + target.teamId + "`" + facing);
      }
   }


   // 1: new target, 2: fire, 3: projectile hit
   public final void readCommand(int index, StringTokenizer st)
   {
      super.readCommand(index, st);

      if (index == 1)
      {
         targetId = Integer.parseInt(st.nextToken());
         setAngleInt(Integer.parseInt(st.nextToken()));
      }
      else if (index == 2)
      {
         int shell = Integer.parseInt(st.nextToken());
         int barrel = Integer.parseInt(st.nextToken());
         int heading = Integer.parseInt(st.nextToken());
         int fuseLength = Integer.parseInt(st.nextToken());

         // Shell or barrel indices out of range in a message are ignored.
         if (shell >= 0 && shell < projectiles.length && barrel >= 0 && barrel < barrelOffsets.length)
            fireFlak(shell, barrel, heading, fuseLength);
      }
      else if (index == 3)
      {
         int shell = Integer.parseInt(st.nextToken());
         int regime = Integer.parseInt(st.nextToken());

         if (shell >= 0 && shell < projectiles.length)
            projectiles[shell].onMessage(regime, null);
      }
   }


   public final void render(GLRenderer renderer)
   {
      super.render(renderer);

      for (int i = 0; i < projectiles.length; i++)
         projectiles[i].render(renderer);
   }



   public final void draw(boolean showCircle, boolean selected, Graphics g)
   {
      super.draw(showCircle, selected, g);

      if (!showCircle) return;

      if (selected)
         g.setColor(Color.red);
      else
         g.setColor(Color.blue);

      // AWT arc angles run counterclockwise on a y-down screen, so the arc start is negated, while
      // the edge lines add sine to y directly.
      g.drawArc(intX-targetRadius, intY-targetRadius, targetRadius*2, targetRadius*2, -(facing-90)-maxTurn, maxTurn*2);

      int gradAngle = facing-90-maxTurn;
      g.drawLine(intX, intY, intX+Math.round(MathUtil.cosDeg(gradAngle)*targetRadius), intY+Math.round(MathUtil.sinDeg(gradAngle)*targetRadius));

      gradAngle = facing-90+maxTurn;
      g.drawLine(intX, intY, intX+Math.round(MathUtil.cosDeg(gradAngle)*targetRadius), intY+Math.round(MathUtil.sinDeg(gradAngle)*targetRadius));
   }


} // class FlakGun
