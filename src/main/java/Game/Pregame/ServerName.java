/*
 * Holds a server's name and protocol version for the server table. The text color depends on how
 * the version compares with 52, and rows sort by version, then by name.
 */
package Game.Pregame;

import java.awt.Color;
import java.awt.Font;

public class ServerName implements Comparable {

      String name;
      int version;
      Color color;

      static final Color[] COLORS = new Color[] {
	  Color.black,
	  // Green
	  new Color(0, 135, 0),
	  // Red
	  new Color(200, 0, 0)
      };

      public ServerName(String s, int v) {
	  name = s;
	  version = v;
	  // Exactly 52 is black, newer is green, older is red.
	  if(version == 52) color = COLORS[0];
	  else if(version > 52) color = COLORS[1];
	  else color = COLORS[2];
      }

      /**
       * Two leading spaces pad the name inside its cell.
       */
      public final String toString() { return "  " + name; }
      public final Color getColor() { return color; }
      public final Font applyFont(Font f) { return f; }

      public final int compareTo(Object obj) {
	  ServerName other = (ServerName) obj;
	  // Compare versions first
	  if(version < other.version) return -1;
	  if(version > other.version) return 1;
	  return name.compareTo(other.name);
      }
  }
