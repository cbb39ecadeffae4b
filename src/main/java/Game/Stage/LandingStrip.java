/*
 * Handles a runway where own-team planes land and get serviced. In collideWith, a slow, level,
 * descending plane above the strip lands, and any other plane collides with it as a solid object.
 * service resets the plane and, for a plane carrying powerup 7, asks the weakest flak gun on its
 * side to repair.
 */
package Game.Stage;

import Game.Color2;
import Game.GLRenderer;
import Game.LevelManager;
import Game.Stage.Parameter.PositiveInt;
import Game.Stage.Parameter.TeamIndex;

import aircraft.Plane;

import LevelEdit.LevelEdit;

import java.awt.Color;
import java.awt.Graphics;

public class LandingStrip extends StageObject
{
   int width, team;

   public int startX, endX;


   public static String[] getParamDescription()
   { return new String[] { "team", "width" }; }


   public static Object[] getParamDefaults(LevelEdit theEditor)
   {
      return new Object[] { new TeamIndex(0), new PositiveInt(250) };
   }


   public LandingStrip(LevelManager theManager, String name, int x, int y, int angle, TeamIndex teamId, PositiveInt landingWidth)
   {
      // The collision outline is 12 px tall (-2 to 10), while render and draw show a 4 px bar.
      super(theManager, new int[][] { { 0, landingWidth.getValue(), landingWidth.getValue(), 0 } }, new int[][] { { -2, -2, 10, 10 } }, new Color2[] { Color2.LIGHT }, null, name, x, y, angle);

      team = teamId.getZeroBased();

      updateBounds();

      int w = landingWidth.getValue();

      startX = intX;
      // startX and endX are taken before the negative-width adjustment and bound the x check in
      // collideWith.
      endX = intX + w;

      // a negative width extends the strip to the left
      if (w < 0)
      {
         flip(false);
         moveTo(intX+w, intY);
         w = -w;
      }

      width = w;

      solid = true;

      interactive = true;
   }


   /**
    * Rotation is ignored, including the angle passed at construction.
    */
   public final void setAngleInt(int newAngle)
   { }


   public boolean isSameTeam(Plane pl)
   { return (pl.team == team); }



   // a slow, level, descending plane of the own team above the strip lands, anything else collides
   public final void collideWith(int colid, Plane pl)
   {
      if (isSameTeam(pl) && pl.velY > 0 && pl.velY < 2.2 && Math.abs(pl.getShortestTurn(0)) < 30 && pl.intX > startX && pl.intX < endX && pl.intY < intY)
         pl.landOn(this);

      else
      {
         // Mass is zeroed for this collision while the plane climbs on landing cooldown, then
         // restored to 1.
         if (pl.velY < 0 && pl.cooldowns[Plane.SLOT_LANDING] > 0)
            setMass(0);

         super.collideWith(colid, pl);

         setMass(1);
      }
   }


   public void render(GLRenderer r)
   {
      if (!visible) return;

      r.setColor(Color2.GRAY);
      r.drawQuad(intX, intY, width, 4);

      r.setColor(Color2.NEUTRAL);
      r.drawRect(intX, intY, width, 4);
   }


   public final void draw(boolean showCircle, boolean selected, Graphics g)
   {
      if (!visible) return;

      g.setColor(Color.gray);
      g.fillRect(intX, intY, width, 4);
      g.setColor(Color.darkGray);
      g.drawRect(intX, intY, width, 4);
   }


   public void service(Plane pl)
   {
      // Powerup 7 is used up even if that side has no flak gun.
      if (pl.isOwnTeam() && pl.activePowerup == 7)
      {
         pl.setPowerup(-1);
         FlakGun target = null;

         // repair the most damaged flak gun of the plane's side
         for (int i = 0; i < manager.runner.objects.length; i++)
         {
            if (manager.runner.objects[i].isOfType("FlakGun"))
            {
               FlakGun fg = (FlakGun) manager.runner.objects[i];

               // The lowest health wins, and on a tie the gun found first in the objects array is
               // kept.
               if (fg.sideIndex == pl.team && (target == null || fg.health < target.health))
                  target = fg;
            }
         }

         if (target != null)
            target.broadcast("repair");
      }

      // Every serviced plane, with or without the powerup, is reset and has its shield cooldown
      // cleared.
      pl.resetState();
      pl.cooldowns[Plane.SLOT_SHIELD] = 0;
   }


} // class LandingStrip
