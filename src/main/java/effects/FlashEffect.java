/*
 * Shows a short two-polygon flash that follows its source plane. trigger resets the frame counter
 * and enables the polygon. Each update shrinks the polygon, and the update that raises the counter
 * to five disables it. draw moves and turns the polygon to the plane's current position, facing
 * and velocity before rendering.
 */
package effects;

import Game.Color2;
import Game.GLRenderer;
import aircraft.Plane;
import shapes.CollisionObject;

// Short flash drawn at the source plane's position and angle
public class FlashEffect extends Effect {
   int frame;

   final static int[][] shapeX={{0,0,2,8,2},{2,6,2,0}};
   final static int[][] shapeY={{-1,1,2,0,-2},{1,0,-1,0}};
   final static Color2[] colors={new Color2(255,200,80),new Color2(255,255,0)};

   CollisionObject polygon;
   Plane source;
   public FlashEffect(Plane source) {
      this.source=source;
      polygon=new CollisionObject(shapeX,shapeY,colors,null,0,0,1);
      polygon.disable();
   }

   // Trigger effect
   public final void trigger() {
      frame=0;
      active=true;
      polygon.enabled=true;
   }

   // Advance flash
   public final void update() {
      if (active) {
         // The scale falls by a third per frame, from 3.0 at frame 0 to 5/3 at frame 4.
         polygon.setBaseScale((9-frame)/3.0);
         if (++frame==5) {polygon.disable();active=false;}
         else {
            polygon.update();
            polygon.visible=true;
         }
      }
   }

   // Paint flash
   public final void draw(GLRenderer j) {
      polygon.moveTo(source.intX,source.intY);
      polygon.setAngleInt(source.facing);
      polygon.setVelocity(source.velX,source.velY);
      polygon.render(j);
   }
}
