/*
 * Serves as the base class for level objects. It holds the manager and engine, collision and
 * targeting flags, an id, a team and physics values, and supplies empty hooks that subclasses
 * override for state sync, commands, targeting and events. Messages go out through sendMessage,
 * tagged with the object id, and through broadcast, which adds command 4 and the id. Collisions
 * and hits are handled only for the local player's plane.
 */
package Game.Stage;

import Game.Color2;
import Game.Engine;
import Game.LevelManager;

import aircraft.Plane;
import aircraft.Shooter;

import shapes.CollisionInfo;
import shapes.CollisionObject;

import LevelEdit.LevelEdit;

import java.awt.Graphics;
import java.util.StringTokenizer;

public class StageObject extends CollisionObject
{
   public LevelManager manager;
   public Engine engine;

   public boolean solid, interactive, targetable;

   public CollisionInfo collision;


   private boolean outside;

   public boolean active, paused;

   private int objectId, team;
   private double drag, mass, damageFactor;

   public String typeName;

   /**
    * Because these methods are static, subclasses hide them rather than override them; null means
    * there are no editable parameters.
    */
   public static String[] getParamDescription()
   { return null; }

   public static Object[] getParamDefaults(LevelEdit theEditor)
   { return null; }


   public StageObject(LevelManager theManager, int[][] localX, int[][] localY, Color2[] colors, Resource.SpriteImage[] shapeImages, String shapeName, int x, int y, int angle)
   {
      this(theManager, localX, localY, colors, shapeImages, x, y);

      typeName = shapeName;
      // setAngleInt can be overridden and runs here, before subclass fields are set up.
      setAngleInt(angle);
   }


   public StageObject(LevelManager theManager, int[][] localX, int[][] localY, Color2[] colors, Resource.SpriteImage[] shapeImages, int x, int y)
   {
      super(localX, localY, colors, shapeImages, x, y, 0);

      setPartsFlag(true);

      manager = theManager;

      // A null manager leaves engine null; subclasses that use engine need a manager.
      if (manager != null)
         engine = manager.engine;

      solid = false;
      interactive = false;
      targetable = false;

      active = true;
      paused = false;

      setDrag(0.018);
      setMass(1);
      setDamageFactor(1);

      // outside starts true, so canCollide accepts planes unless a subclass clears it, as Cloud
      // does.
      setOutside(true);
   }


   public void reset()
   {
      // resets object to a completely fresh state
   }


   public void findTargets()
   {

   }


   public final void setObjectId(int id)
   { objectId = id; }

   public final int getObjectId()
   { return objectId; }

   public final void setTeam(int id)
   { team = id; }

   public final int getTeam()
   { return team; }


   public final void setDrag(double coeff)
   { drag = coeff; }

   public final double getDrag()
   { return drag; }

   public final void setMass(double mass)
   { this.mass = mass; }

   public final double getMass()
   { return mass; }

   public final void setDamageFactor(double factor)
   { damageFactor = factor; }

   public final double damageFactor()
   { return damageFactor; }


   public final void setOutside(boolean outside)
   { this.outside = outside; }

   public boolean canCollide(Plane p)
   { return (outside); }



   public boolean isOfType(String theName)
   {
      return theName.equals("LevelObject");
   }


   public int[] getState()
   { return null; }

   public void setState(int[] newState)
   { }

   public void readState(StringTokenizer st)
   { }



   public final void sendMessage(String msg)
   { manager.sendEvent(getObjectId(), msg); }


   public void assignPlayer(int netID, Plane pl)
   { }


   public void processCommand(StringTokenizer st)
   { System.out.println("LevelObject "+getObjectId()+" processGuaranteedComm"); }


   public final void broadcast(String data)
   { manager.runner.sendMessage("4`" + getObjectId() +"`"+ data); }


   public void init() { }


   public void collideWith(int colid, Plane pl)
   {
      // Only the client whose player id matches colid lets the plane handle the collision.
      if (colid == manager.engine.localController.playerId)
         pl.collideStage(this);
   }


   public void relayEvent(int colid, int type, Shooter source, CollisionInfo info)
   {
      // Likewise, only the local player's client reports the hit to the engine.
      if (colid == manager.engine.localController.playerId)
         manager.engine.sendHit(colid, type, -1, info);
   }


   public void onEvent(int colid, int colType, Shooter source, int dmg)
   { }


   public void draw(boolean showCircle, boolean selected, Graphics g)
   {  super.paint(g);  }


} // class StageObject
