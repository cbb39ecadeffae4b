/*
 * Handles a stage object that can be damaged and destroyed, with health, a team side, networked
 * damage and a health bar. Damage comes from relayEvent, onEvent or command 0 in readCommand. At
 * zero health it only marks a kill as pending. findTargets sends a kill message for each call
 * while that mark is set, and clearKill removes the mark and deactivates the object. activate and
 * deactivate change the enabled, visible, collidable and destroyed flags together.
 */
package Game.Stage;

import Game.Color2;
import Game.GLRenderer;
import Game.GameConfig;
import Game.Global;
import Game.LevelManager;

import aircraft.Plane;
import aircraft.Shooter;

import shapes.CollisionInfo;

import java.util.StringTokenizer;

public class Destructible extends StageObject
{

   public int maxHealth, health;
   public boolean destroyed;
   private boolean killPending;
   public int sideIndex;
   public Color2 color;
   int labelY;
   boolean invulnerable;


   private double scoreMultiplier;

   public Destructible(LevelManager theManager, int[][] localX, int[][] localY, Color2[] colors, String objectName, int x, int y, int angle, int contSide, int maxHP, boolean inverted)
   {
      // no shape images
      super(theManager, localX, localY, colors, null, objectName, x, y, angle);

      setPartsFlagAndPaint(true, GameConfig.colorDarkGray);

      maxHealth = maxHP;
      sideIndex = contSide;

      // A negative side index means no team and gives the neutral color.
      if (contSide >= 0)
         color = GameConfig.colorPalette[contSide];
      else
         color = Color2.NEUTRAL;

      solid = true;
      interactive = true;
      targetable = true;

      active = false;

      if (inverted)
         flip(false);

      labelY = Integer.MIN_VALUE;   // computed on first drawAfter

      // A negative max HP makes setHealth and damage ignore the object. init still copies that
      // negative value into health, so drawAfter draws no bar.
      if (maxHP < 0)
         invulnerable = true;

      scoreMultiplier = 1;

      // init can be overridden, so a subclass's init runs here, before the subclass constructor
      // body.
      init();
   }


   public int[] getState()
   {
      return new int[] { health };
   }


   public void setState(int[] newState)
   {
      setHealth(newState[0]);
   }


   public final void moveTo(int x, int y)
   {
      // Clearing the cached bar height makes drawAfter recompute it at the new position.
      labelY = Integer.MIN_VALUE;

      super.moveTo(x, y);
   }


   public final void setHealth(int newHealth)
   {
      if (invulnerable)
         return;

      health = newHealth;

      // Health above maxHealth is clamped. Zero or less deactivates the object and anything else
      // reactivates it, so setState can bring a destroyed object back.
      if (health > maxHealth)
         health = maxHealth;

      if (health <= 0)
         deactivate();
      else
         activate();
   }


   public void init()
   {
      health = maxHealth;

      activate();
   }


   public final void setScoreMultiplier(double score)
   { scoreMultiplier = score; }


   public final void damage(int dmg, Plane pl)
   {
      if (destroyed || invulnerable) return;

      // The placeholder plane earns no score. Any other plane gets 3 points per damage point, so
      // 17 damage gives 51.
      if (pl != engine.placeholderPlane)
      {
         pl.addScore(3*dmg);

         if (engine.statsEnabled())
            pl.getStats().damageScore += dmg;
      }

      health -= dmg;

      // Destruction is deferred: the object stays active until clearKill.
      if (health <= 0)
      {
         killPending = true;
      }
   }


   public final void readState(StringTokenizer st)
   { readCommand(Integer.parseInt(st.nextToken()), st); }


   /**
    * Command 0 carries a plane index and a damage amount, in the same order collideWith sends
    * them.
    */
   public void readCommand(int index, StringTokenizer st)
   {
      if (index == 0)
      {
         int plane = Integer.parseInt(st.nextToken());
         int score = Integer.parseInt(st.nextToken());

         damage(score, engine.getPlane(plane));
      }
   }


   public final boolean isEnemy(Plane pl)
   {
      // A null plane counts as an enemy, and with friendly fire on every plane does.
      if (pl == null)
         return true;

      return (engine.friendlyFire || pl.team != sideIndex);
   }


   public void collideWith(int colid, Plane pl)
   {
      // The damage sent is the drop in pl.ammo across the base collision handling, times
      // scoreMultiplier, rounded. Ammo going from 20 to 14 at 0.3 gives round(1.8) = 2.
      if (pl.isOwnTeam())
      {
         int score = pl.ammo;
         super.collideWith(colid, pl);

         if (isEnemy(pl))
         {
            score -= pl.ammo;
            sendMessage("0`" + colid +  "`" + (int) Math.round(scoreMultiplier * score));
         }
      }
   }


   // machine gun hits deal reduced damage
   public double getDamageMultiplier(Plane pl, String weapon)
   { return (weapon.equals("MachineGun") ? 0.85 : 1); }


   public final void relayEvent(int colid, int colType, Shooter source, CollisionInfo info)
   {
      super.relayEvent(colid, colType, source, info);

      Plane pl = engine.getPlane(colid);

      if (source != null && isEnemy(pl))
      {
         // Shot damage is the shooter's delay value, scaled when the shooter has a label: a delay
         // of 20 from MachineGun gives 17.
         int dmg = source.delay;

         String w = source.getLabel();

         if (w != null)
         {
            dmg = (int) Math.round(getDamageMultiplier(pl, w)*dmg);

            if (w.equals("Miranda_Fire_1.Bounce"))
               source.disable();
         }

         damage(dmg, pl);
      }
   }


   public final void onEvent(int colid, int colType, Shooter source, int dmg)
   {
      Plane pl = engine.getPlane(colid);

      if (isEnemy(pl))
      {
         if (source != null && source.getLabel() != null)
            dmg = (int) Math.round(getDamageMultiplier(pl, source.getLabel())*dmg);

         damage(dmg, pl);
      }
   }


   public void findTargets()
   {
      // The message is sent again on each call until clearKill clears the flag.
      if (killPending)
         manager.runner.sendMessage("0`" + getObjectId());
   }


   public void clearKill()
   {
      killPending = false;
      deactivate();
   }


   public void activate()
   {
      enabled = true;
      visible = true;
      collidable = true;
      destroyed = false;
   }


   public void deactivate()
   {
      enabled = false;
      visible = false;

      collidable = false;
      destroyed = true;
   }


   // health bar below the object
   public void drawAfter(GLRenderer r)
   {
      if (health > 0)
      {
         // The cached height is intY plus Global.maxValue over localY. moveTo resets it.
         if (labelY == Integer.MIN_VALUE)
            labelY = intY + Global.maxValue(localY);

         // The bar is 4/3 of the radius, split by health with integer division: radius 30 gives
         // 40, and 250 of 500 health gives 20 filled and 20 gray.
         int healthLength = (int) Math.round(radius * 4.0 / 3.0);
         int green = healthLength * health / maxHealth, rest = healthLength-green;

         r.setColor(Color2.HEALTH);
         r.drawQuad(intX-healthLength/2, labelY+8, green, 3);

         r.setColor(Color2.GRAY);
         r.drawQuad(intX-healthLength/2+green, labelY+8, rest, 3);

         r.setColor(Color2.BORDER);
         r.drawRect(intX-healthLength/2, labelY+8, healthLength, 3);
      }
   }


} // class Destructible
