package effects;

import Game.Color2;
import Game.Engine;
import Game.GLRenderer;
import Game.Global;
import Game.MathUtil;

// Burst of triangle particles with simple physics.

public final class ParticleBurst extends Effect {

/* MODES 
 * Mode 0 (5 and 10 use other colors and become mode 0) - particles fall with a downward acceleration
 * Mode 1 - particles move without acceleration
 */
int count,mode; // space for 50 particles
int[][] offsetsX = new int[50][3]; // integer positions used for drawing
int[][] offsetsY = new int[50][3];
float[][] posX = new float[50][3];
float[][] posY = new float[50][3];
float[] velX=new float[50];
float[] velY=new float[50];
Color2[] colors = new Color2[50];
// triangle corners for the 8 base directions, 45 degrees apart
static final int[][] DIR_X = {{3,-1,-1},{2,-2,0},{0,-1,1},{-2,0,2},{-3,1,1},{-2,2,0},{0,1,-1},{2,0,-2}};
static final int[][] DIR_Y = {{0,1,-1},{2,0,-2},{3,-1,-1},{2,-2,0},{0,-1,1},{-2,0,2},{-3,1,1},{-2,2,0}};
//min and max particle indices - set during setup phase
int maxLeftIdx,maxRightIdx,minTopIdx,minBottomIdx;

//configure particle burst before adding effect
public final void configure(Engine engine, int m, int centerX, int centerY, int maxCount) {
   super.reset();
   mode=m;
   count=Math.min(maxCount,50);
   // The count is randomized a second time within the cap of 50 and maxCount.
   count=engine.randomInt(count);
   
   // Fewer particles at quality 0
   if (engine.getQuality()==0)
     count=(int)Math.ceil(count/2.0);

   setDuration(2);

   float elasticity=1;
   float minX=0,maxX=0,minY=0,maxY=0;
   maxLeftIdx=maxRightIdx=minTopIdx=minBottomIdx=0;

   // Run mode-specific setup code
   switch (mode) {
     case 0:
     case 5:
     case 10:
        
        Color2 defaultColor=Color2.DEFAULT;
        // Modes 5 and 10 are rewritten to 0 after their color is chosen, so the update step treats
        // them as mode 0.
        if (mode==0) defaultColor=Color2.DEFAULT;
        else if (mode==5) {defaultColor=Color2.INTERIOR; mode=0;}
        else if (mode==10) {
                defaultColor=new Color2(0,120,240); mode=0; 
                setDuration(0.7); // quick burst!
                // With elasticity 0 the three points are not scaled at random.
                elasticity=0;
        }
     
        // Place the particles and give them initial conditions
        for (int i=0;i<count;i++) {
         for (int j=0;j<3;j++) {
            float scaleX=1+MathUtil.randomFloat(elasticity);
            float scaleY=1+MathUtil.randomFloat(elasticity);
            // Particles cycle through 8 base directions, so the ninth particle reuses the first.
            int si=i%8;
            posX[i][j]=centerX+DIR_X[si][j]*scaleX;
            posY[i][j]=centerY+DIR_Y[si][j]*scaleY;
         } //place three triangles

         float size=MathUtil.randomFloat(6.0f);
         int angle=MathUtil.randomInt(360);
         float dirX=size*MathUtil.cosDeg(angle), dirY=size*MathUtil.sinDeg(angle);
         // Extents start at 0, so an index is only recorded when its velocity goes past 0;
         // otherwise the index stays 0.
         if (dirX<minX){minX=dirX;maxLeftIdx=i;}
         if (dirY<minY){minY=dirY;minTopIdx=i;}
         if (dirX>maxX){maxX=dirX;maxRightIdx=i;}
         if (dirY>maxY){maxY=dirY;minBottomIdx=i;}
         velX[i]=dirX; velY[i]=dirY;
         colors[i]=defaultColor;
        } //setup
        break;

     case 1:
        Color2 accentColor=new Color2(0,175,200);
        setDuration(2);
        for (int i=0;i<count;i++) {
         for (int j=0;j<3;j++) {
            float scaleX=1+(float)(1.0*Math.random());
            float scaleY=1+(float)(1.0*Math.random());
            int si=i%8;
            posX[i][j]=centerX+DIR_X[si][j]*scaleX;
            posY[i][j]=centerY+DIR_Y[si][j]*scaleY;
         } //place three triangles

         float dirX=(float)(-4+8*Math.random());
         float dirY=(float)(-4+8*Math.random());
         if (dirX<minX){minX=dirX;maxLeftIdx=i;}
         if (dirY<minY){minY=dirY;minTopIdx=i;}
         if (dirX>maxX){maxX=dirX;maxRightIdx=i;}
         if (dirY>maxY){maxY=dirY;minBottomIdx=i;}
         velX[i]=dirX; velY[i]=dirY;
         colors[i]=accentColor;
        } //setup
        break;
   } //mode-specific setup

} //configure

//move the particles and apply the given acceleration
public final void advance(float xForce, float yForce) {
   for (int i=0;i<count;i++) {
      for (int j=0;j<3;j++) {
         posX[i][j]+=velX[i];
         posY[i][j]+=velY[i];
         offsetsX[i][j]=(int)posX[i][j];
         offsetsY[i][j]=(int)posY[i][j];
      }
      // The force is added once per particle, after all three points have moved.
      velX[i]+=xForce;
      velY[i]+=yForce;
   }
} //advance particle system

// Advance model
public final void update() {
   super.update();
   switch (mode) {
     // Modes other than 0 and 1 do not move.
     case 0:
        advance(0,0.11f);//slight bias downward
        break;
     case 1: advance(0,0); break;
   } }

// Render effect
public final void draw(GLRenderer j) {
   // Visibility uses the first point of the particles with the widest starting velocity, picked
   // anew by each configure.
   if (!((offsetsX[maxLeftIdx][0]<=Global.viewRight)
    && (offsetsX[maxRightIdx][0]>=Global.viewLeft)
    && (offsetsY[minTopIdx][0]<=Global.viewBottom)
    && (offsetsY[minBottomIdx][0]>=Global.viewTop))) return;

   for (int i=0;i<count;i++) {
    //ensure color
    if (i==0 || colors[i]!=colors[i-1]) j.setColor(colors[i]);
    j.drawTriangles(offsetsX[i],offsetsY[i]); //draw three triangles at once
   } //draw each particle (three triangles)
} //draw particle system

} //class ParticleBurst
