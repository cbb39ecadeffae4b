/*
 * Draws a drifting cloud that never blocks planes: a jagged ellipse moving at constant velocity
 * that comes back from the far side after it leaves the screen. The constructor builds the ellipse
 * with buildPoints, then updateVertices adds random jitter to every vertex. Each turn and each
 * wraparound jitters the outline again, so its shape changes. update tests the trailing edge
 * against the screen bounds and calls wrapAround, which places the cloud off-screen again on its
 * start row or column.
 */
package Game.Stage;

import Game.Color2;
import Game.GameConfig;
import Game.LevelManager;
import Game.MathUtil;
import Game.Stage.Parameter.GeneralDouble;
import Game.Stage.Parameter.PositiveDouble;
import Game.Stage.Parameter.PositiveInt;

import LevelEdit.LevelEdit;

import aircraft.Plane;

public class Cloud extends StageObject
{
   int startX, startY;

   static final Color2[] colors = new Color2[] { Color2.LIGHT };

   double radiusX, radiusY, vX, vY, jag;
   int numPoints, halfW, halfH;

   public static final String[] getParamDescription()
   { return new String[] { "width", "height", "vel-x", "vel-y", "points", "jagginess" }; }

   public static final Object[] getParamDefaults(LevelEdit theEditor)
   { return new Object[] { new PositiveInt(350), new PositiveInt(150), new GeneralDouble(1.0), new GeneralDouble(0.0), new PositiveInt(25), new PositiveDouble(1.0) }; }

   public Cloud(LevelManager theManager, String name, int x, int y, int angle, PositiveInt width, PositiveInt height, GeneralDouble velX, GeneralDouble velY, PositiveInt points, PositiveDouble jaggy)
   {
      super(theManager, null, null, null, null, name, x, y, angle);

      startX = x;
      startY = y;
      // Integer halving: a width of 351 gives radiusX 175.
      radiusX = width.getValue()/2;
      radiusY = height.getValue()/2;
      vX = velX.getValue();
      vY = velY.getValue();
      numPoints = points.getValue();
      // Jagginess is divided by 5, so the default 1.0 gives jag 0.2 and a jitter of up to ±17.5 px
      // on x when radiusX is 175.
      jag = (jaggy.getValue() / 5);

      buildPoints();

      // The half-extents include the largest jitter: 175 + 175*0.2/2 = 192.5, rounded to 193. The
      // wrap tests therefore wait until even a displaced vertex has left the screen.
      halfW = (int) Math.round(radiusX + (radiusX * jag / 2));
      halfH = (int) Math.round(radiusY + (radiusY * jag / 2));

      solid = false;
      interactive = false;
      setOutside(false);

      updateVertices();
      setVelocity(vX, vY);
   }


   public final void setAngleInt(int newAngle)
   {
      super.setAngleInt(newAngle);

      // The check skips regenerating while the vertex arrays are still null, as when the
      // superclass constructor sets the first angle before buildPoints has run.
      if (localX != null)
         updateVertices();
   }


   // builds an ellipse outline of numPoints vertices
   public final void buildPoints()
   {
      double angle = 0;
      double step = Math.PI*2/numPoints;

      int[][] xArray = new int[1][numPoints];
      int[][] yArray = new int[1][numPoints];

      for (int i = 0; i < numPoints; i++)
      {
         xArray[0][i] = (int) Math.round(radiusX * Math.cos(angle));
         yArray[0][i] = (int) Math.round(radiusY * Math.sin(angle));
         angle += step;
      }

      init(xArray, yArray, colors, null, intX, intY, 0);
   }


   public final void updateVertices()
   {
      for (int i = 0; i < numPoints; i++)
      {
         // Each vertex is rebuilt from its stored base radius and angle, then shifted by a random
         // amount in [-radiusX*jag/2, radiusX*jag/2).
         localX[0][i] = (int) (baseRadius[0][i] * MathUtil.cosDeg(localAngle[0][i])) + (int) Math.round(Math.random() * radiusX * jag - (radiusX * jag/2));   // adds jaggedness
         localY[0][i] = (int) (baseRadius[0][i] * MathUtil.sinDeg(localAngle[0][i])) + (int) Math.round(Math.random() * radiusY * jag - (radiusY * jag/2));
      }

      recomputeRadius();
      updatePositions();

      parts[0].setPoints(localX[0], localY[0]);
   }


   public final int[] getState()
   { return new int[] { intX, intY }; }


   public final void setState(int[] data)
   {
      intX = data[0]; intY = data[1];
      moveTo(intX, intY);
   }


   public final void init()
   {
      moveTo(startX, startY);
   }


   // re-enters the cloud from the opposite side of the level
   public final void wrapAround(boolean horizontal)
   {
      updateVertices();

      // f is five seconds in ticks. The cloud is set back by f ticks of travel, so at velX 1 it
      // starts at x = -halfW - f and needs about five seconds to reach the screen edge.
      int f = GameConfig.secondsToTicks(5.0);

      if (horizontal)
      {
         // A cloud moving left starts beyond screenWidth, because subtracting the negative velX*f
         // pushes it further out. The other coordinate goes back to its start value.
         if (velX > 0)
            setPosition(-halfW - (velX*f), startY);
         else
            setPosition(manager.runner.screenWidth + halfW - (velX*f), startY);
      }
      else
      {
         if (velY > 0)
            setPosition(startX, -halfH - (velY*f));
         else
            setPosition(startX, manager.runner.screenHeight + halfH - (velY*f));
      }
   }


   public final void update()
   {
      super.update();

      // Horizontal wrapping is tested first, so a diagonal cloud that is off both edges wraps
      // horizontally.
      if (velX < 0 && (intX + halfW) < 0  ||  velX > 0 && (intX - halfW) > manager.runner.screenWidth)
         wrapAround(true);

      else if (velY < 0 && (intY + halfH) < 0  ||  velY > 0 && (intY - halfH) > manager.runner.screenHeight)
         wrapAround(false);
   }


} // class Cloud
