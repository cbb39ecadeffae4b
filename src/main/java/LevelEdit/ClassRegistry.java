package LevelEdit;

import Game.Stage.Barrier;
import Game.Stage.Base;
import Game.Stage.BoostArrow;
import Game.Stage.Cloud;
import Game.Stage.FlakGun;
import Game.Stage.LandingStrip;
import Game.Stage.PowerUp;
import Game.Stage.RetrievableItem;
import Game.Stage.SpawnPoint;
import Game.Stage.TeleportObject;
import Game.Stage.Parameter.Bool;
import Game.Stage.Parameter.GeneralDouble;
import Game.Stage.Parameter.PlayerIndex;
import Game.Stage.Parameter.PositiveDouble;
import Game.Stage.Parameter.PositiveInt;
import Game.Stage.Parameter.PowerupList;
import Game.Stage.Parameter.Str;
import Game.Stage.Parameter.TeamIndex;

import java.util.HashMap;

/**
 * The classes a level file refers to by a one-byte id: the placeable stage
 * objects and the parameter classes of their constructors. The id is the
 * position in CLASSES plus one, so entries may only be appended.
 */
public final class ClassRegistry {

  /**
   * Prints what is read and written.
   */

  public static boolean verbose = false;


  /**
   * Removing or reordering entries shifts the ids of all later ones, so existing level files would
   * read as other classes. Stage objects hold ids 1 to 10, parameter classes 11 to 18.
   */
  private static final Class[] CLASSES = {
    Barrier.class,          // 1
    Base.class,             // 2
    BoostArrow.class,       // 3
    Cloud.class,            // 4
    FlakGun.class,          // 5
    LandingStrip.class,     // 6
    PowerUp.class,          // 7
    RetrievableItem.class,  // 8
    SpawnPoint.class,       // 9
    TeleportObject.class,   // 10
    Bool.class,             // 11
    GeneralDouble.class,    // 12
    PlayerIndex.class,      // 13
    PositiveDouble.class,   // 14
    PositiveInt.class,      // 15
    PowerupList.class,      // 16
    Str.class,              // 17
    TeamIndex.class         // 18
  };


  /**
   * The placeable stage objects by the name the type chooser shows.
   */

  public static final HashMap types = new HashMap();

  static {
    // HashMap keeps no insertion order, so the order listed here is not kept.
    types.put("Barrier", Barrier.class);
    types.put("Base", Base.class);
    types.put("Boost Arrow", BoostArrow.class);
    types.put("Cloud", Cloud.class);
    types.put("Flak Gun", FlakGun.class);
    types.put("Landing Strip", LandingStrip.class);
    types.put("Power Up", PowerUp.class);
    types.put("Item", RetrievableItem.class);
    types.put("Spawn Point", SpawnPoint.class);
    types.put("Teleporter", TeleportObject.class);
  }


  /**
   * Returns the id of a registered class.
   */

  public static final int idOf(Class cls) {
    // Compares by identity, so a subclass of a registered class is not found.
    for (int i = 0; i < CLASSES.length; i++) {
      if (CLASSES[i] == cls) {
        return i + 1;
      }
    }
    // A null class finds no match and then throws a NullPointerException from getName.
    throw new IllegalArgumentException("Unregistered class: " + cls.getName());
  }


  /**
   * Returns the class of an id.
   */

  public static final Class classById(int id) {
    // Id 0 and id 19 are rejected; id 1 gives Barrier.
    if (id < 1 || id > CLASSES.length) {
      throw new IllegalArgumentException("Unknown class id: " + id);
    }
    return CLASSES[id - 1];
  }
}
