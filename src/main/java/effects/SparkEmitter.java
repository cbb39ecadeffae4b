/*
 * Leaves a trail of particles behind a homing missile, using a ring of 30 slots. While the missile
 * is enabled, update adds a thrust-based rate to an accumulator and spawns a particle behind the
 * missile for each 20 over. It then damps, moves and grows each live particle until its size
 * passes 42.
 */
package effects;

import Game.Color2;
import Game.GLRenderer;
import Game.Global;
import Game.MathUtil;
import unit.HomingMissile;

// Spark trail emitted behind a moving plane; the spawn rate follows the throttle
public class SparkEmitter extends Effect {
   float[] particleX=new float[30];
   float[] particleY=new float[30];
   float[] velX=new float[30];
   float[] velY=new float[30];
   float[] size=new float[30];
   boolean[] alive=new boolean[30];
   int nextSlot;
   double spawnAccumulator; //fractional part
   HomingMissile missile;

   public SparkEmitter(HomingMissile missile) {
      this.missile=missile;
   }

   static final Color2 sparkColor=new Color2(255,255,180);

   // Receive update
   public final void update() {
      if (missile.enabled) {
         // Spark less the slower
         double rate=(missile.thrust>0.95)?20:(
                 missile.thrust>0.15?3+17*(missile.thrust-0.15)/(0.95-0.15):
         0
         );
         // The rate is 0 up to thrust 0.15, rises from 3 to 20 by 0.95, then stays at 20. At
         // thrust 0.55 it is 11.5, so a spark comes about every second update.
         spawnAccumulator+=rate;
      }
      while (spawnAccumulator>20) {
         spawnAccumulator-=20;

         //spawn new particle
         particleX[nextSlot]=(float)(missile.posX-1.6*missile.radius*MathUtil.cosDeg(missile.facing));
         particleY[nextSlot]=(float)(missile.posY-1.6*missile.radius*MathUtil.sinDeg(missile.facing));

         // The random kick on each axis points against the missile's velocity on that axis.
         int negX=(missile.velX>0)?-1:1;
         int negY=(missile.velY>0)?-1:1;

         velX[nextSlot]=(float)(missile.velX+negX*Math.random()*0.95);
         velY[nextSlot]=(float)(missile.velY+negY*Math.random()*0.95);
         size[nextSlot]=4;

         //activate particle
         alive[nextSlot]=true;
         // With more than 30 particles live, the oldest slot is overwritten.
         nextSlot=(nextSlot+1)%alive.length;
      } //spawn particles

      //advance physics for valid particles
      for (int i=0;i<alive.length;i++) {
         if (alive[i]) {
            particleX[i]+=velX[i];
            particleY[i]+=velY[i];
            velX[i]*=0.8; velY[i]*=0.8;
            velY[i]-=0.01;
            size[i]+=1.65;

            if (size[i]>42) alive[i]=false; //expire particle
         }
      } //physics
   }

   // Render effect
   public final void draw(GLRenderer j) {
      for (int i=0;i<alive.length;i++) {
         if (alive[i]) {
            if (!Global.isOnScreen((int)particleX[i],(int)particleY[i],(int)size[i]))
               continue; //skip

            // Above size 12, sparks turn grey with alpha 1-size/35, about 0.66 at size 12.
            if (size[i]<12) j.setColor(sparkColor);
            else j.setColor4f(0.35f,0.35f,0.35f,1-size[i]/35); //fade out
            j.fillEllipse((int)(particleX[i]-size[i]/2),(int)(particleY[i]-size[i]/2),(int)size[i],(int)size[i]);
         }
      } //draw particles
   }
}
