package effects;

import Game.Color2;
import Game.GLRenderer;
import Game.Global;

// Growing and shrinking explosion disc with an expanding ring at the start
public class Explosion extends Effect {
   double progress;
   int diameter; float baseSize; // size and original size
   public Explosion() {
      name="Explosion";
      setDuration(0.5);
   }

   public final void start(int x, int y, int[] params) {
      super.start(x,y,params);
      baseSize=params[0]; // size of explosion
   }

   // Advance frame
   public final void update() {
      super.update();
      progress=getProgress();

      // The disc grows to 0.66 of the base size at progress 0.33, then drops to 0.67 and shrinks
      // to zero at the end.
      if (progress<0.33) diameter=(int)Math.round(baseSize*progress*2);
      else diameter=(int)Math.round(baseSize*(1-progress));
   }

   // Draw frame
   public final void draw(GLRenderer j) {
      if (!Global.isOnScreen(centerX,centerY,diameter/2)) return;
      // Outer disc
      j.setColor(Color2.ACCENT);
      j.fillEllipse(centerX-diameter/2,centerY-diameter/2,diameter,diameter);
      // Wavefront
      if (progress<0.33) {
         // The ring reaches about half the base size when progress hits 0.33, and then it is no
         // longer drawn.
         int r=(int)(1.5*baseSize*progress);
         j.setColor(Color2.ACCENT);
         j.drawOutlineEllipse(centerX-r,centerY-r,2*r,2*r);
         j.setColor(Color2.SHADOW);
         j.drawOutlineEllipse(centerX+1-r,centerY+1-r,2*(r-1),2*(r-1));
      }
      // Inner disc
      j.setColor(Color2.SHADOW);
      // The inner disc is offset by 3 and is 6 smaller. For diameters below 6 the width is
      // negative.
      j.fillEllipse(centerX+3-diameter/2,centerY+3-diameter/2,diameter-6,diameter-6);
   }
}
