package Game.Stage;

import Game.Color2;
import Game.Engine;

import aircraft.Plane;
import aircraft.Shooter;

import shapes.CollisionInfo;

/**
 * Shell of a flak gun. It flies at the gun's fire speed and carries the blast damage in delay; on
 * a hit, or when its fuse (setInterval) runs out, it bursts with the gun's blast radius, damage and
 * bounce.
 */
public class FlakShell extends Shooter
{
   /**
    * Diamond four units across, centred on the shell position.
    */
   static final int[][] outlineX = { { -2, 0, 2, 0 } };
   static final int[][] outlineY = { { 0, -2, 0, 2 } };
   static final Color2[] colors = { new Color2(0, 0, 0) };

   /**
    * Read only when the shell bursts.
    */
   private int blastBounce, blastRadius;


   public FlakShell(Engine engine, Plane gunner, int fireSpeed, int bounce, int damage, int radius)
   {
      super(outlineX, outlineY, colors, engine, gunner);

      // The gun also reads speed for its reach test and lead time.
      speed = fireSpeed;
      delay = damage;
      blastBounce = bounce;
      blastRadius = radius;
   }


   // every message, the fuse's end included, bursts the shell
   public final void onMessage(int eventId, CollisionInfo info)
   { detonate(); }


   public final void detonate()
   {
      // Disabling first makes the burst happen once, however many messages arrive.
      if (!enabled) return;

      disable();
      // Burst uses the radius, damage and bounce given at construction.
      owner.explodeAt(this, intX, intY, blastRadius, delay, blastBounce);
   }


} // class FlakShell
