package effects;

import Game.Color2;
import Game.GLRenderer;
import Game.MathUtil;
import aircraft.Plane;
import shapes.CollisionObject;

// Wreck of a destroyed plane that falls, spins and smokes until it explodes
public class DeadPlane extends Effect {

//properties of dead plane
Plane plane;
CollisionObject wreck;
double turnRate,drift;

public DeadPlane() {
   name="DeadPlane";
   setDuration(5.5); // fall out of the sky
}

public final void start(int x, int y, int[] params) {
   super.start(x,y,params);
   plane=context.getPlane(params[0]);
   // The wreck uses the plane's base outline, placed at the start position.
   wreck=new CollisionObject(plane.baseX,plane.baseY,null,null,x,y,1);
   wreck.setAngleInt(plane.facing);
   wreck.flipX=plane.flipX; wreck.flipY=plane.flipY;
   wreck.setScale(plane.getScale());
   Color2[] colors=new Color2[plane.localX.length];
   for (int i=0;i<colors.length;i++) colors[i]=Color2.BLACK;
   wreck.setFills(colors);
   wreck.setVelocity(plane.velX,plane.velY);

   // The starting spin is the average turn per update over the last two history samples.
   turnRate=(plane.angle-plane.angleHistory[2])/2.0;
   drift=-0.25+Math.random()*0.5;
   // The drift is given the same sign as the spin, so the spin speeds up.
   if (turnRate*drift<0) {drift*=-1;}
}

public final void update() {
   super.update();
   if (!active) return;
   // Check collisions with the planes still flying
   for (int i=0;i<context.planeCount();i++) {
      if (!context.getPlane(i).isDead && context.getPlane(i).overlaps(wreck)) {
         explode();
         finish(); return;
      }
   }

   wreck.setVelocity(wreck.velX,wreck.velY+0.117); //gravity - fall
   // Drift
   wreck.rotateBy(turnRate);
   // The spin grows up to 13. Above 14 it is cut back to ±13, and between 13 and 14 it is left as
   // it is.
   if (Math.abs(turnRate)<13.0) turnRate+=drift;
   else if (Math.abs(turnRate)>14)
      turnRate=13*((turnRate<0)?-1:1); //clip turn rate
   // Every 45 updates there is a 1 in 20 chance of a chain detonation; otherwise a smoke effect of
   // kind i is spawned.
   if (ticks%45==0) {
      int i=MathUtil.randomInt(20);
      if (i==0) {explode(); finish();} // Chain detonation
      else context.effects.emit(0,
              wreck.intX,wreck.intY,i);
   }
   wreck.update();
}

// Chain detonation
public final void explode() {
   // A wreck less than 2 updates old spawns no explosion, though finish() is still called.
   if (ticks<2) return;
   if (Math.random()>0.5)
     context.effects.addEffect("Explosion",
              wreck.intX,wreck.intY,new int[]{75, 50, 0});
   context.effects.emit(0,
            wreck.intX,wreck.intY,30);
}

// Render effect
public final void draw(GLRenderer j) {
   wreck.render(j);
}
}
