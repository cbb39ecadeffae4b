/*
 * Scatters up to 50 grey circles around a point, then grows, moves and fades them over a duration
 * of 0.5. start must run first: it reads five params (count, base radius, spread, and x and y
 * drift in tenths) and sets each circle's place and velocity. update grows each circle by 6% and
 * moves it. draw fills every circle in one shared grey whose alpha falls after a third of the
 * effect.
 */
package effects;

import Game.GLRenderer;
import Game.Global;
import Game.MathUtil;

// Regular smoke puff - trigger with an expanding series of circles and fade as it dissipates
public class SmokePuff extends Effect {
   double progress; //how far we are in the effect
   float[] particleX=new float[50];
   float[] particleY=new float[50];
   float[] velX=new float[50];
   float[] velY=new float[50];
   float[] size=new float[50];
   int count;
   float driftX, gravity;
   public SmokePuff() {
      name="SmokePuff";
      setDuration(0.5);
   }
   public final void start(int x, int y, int[] params) {
      super.start(x,y,params);
      // The count is capped at the 50 array slots, and params must hold at least five entries.
      count=Math.min(50,params[0]);
      float speed=params[1], spread=params[2];
      driftX=params[3]/10f; gravity=params[4]/10f;
      for (int p=0;p<count;p++) {
         float distance=(float)Math.random()*spread;
         int angle=MathUtil.randomInt(360);
         particleX[p]=centerX+distance*MathUtil.cosDeg(angle);
         particleY[p]=centerY+distance*MathUtil.sinDeg(angle);
         velX[p]=driftX+0.65f*MathUtil.cosDeg(angle);
         velY[p]=gravity+0.65f*MathUtil.sinDeg(angle);
         // Each radius starts between speed and twice speed, e.g. params[1]=4 gives 4 to 8.
         size[p]=(float)(speed+Math.random()*speed);
      }
   }
   public final void update() {
      super.update();
      progress=getProgress();

      // Transform model
      for (int i=0;i<count;i++) {
         size[i]*=1.06; //grow
         // drift
         particleX[i]+=velX[i];
         particleY[i]+=velY[i];
      }
   }
   public final void draw(GLRenderer j) {
      if (!Global.isOnScreen(centerX,centerY,50)) return;
      // Pick color
      if (progress<0.33f) j.setColor3f(0.35f,0.35f,0.35f);
      else j.setColor4d(0.35f,0.35f,0.35f,1-(progress-0.33f)/0.67f); //fade out

      for (int i=0;i<count;i++)
         j.fillEllipse(Math.round(particleX[i]-size[i]),Math.round(particleY[i]-size[i]),
         Math.round(size[i]*2),Math.round(size[i]*2));
   }
}
