/*
 * Holds a server's player count and capacity, shown as players/capacity, colored by how full it is
 * and ordered by players alone.
 */
package Game.Pregame;

import java.awt.Color;

public class PlayerCount implements Comparable {

      static final Color BLACK = new Color(0, 0, 0);
      static final Color GREEN = new Color(0, 105, 0);
      static final Color RED = new Color(200, 0, 0);

      int players;
      int capacity;

      public PlayerCount(int p, int c) {
	  players = p;
	  capacity = c;
      }

      public final String toString() {
	  return "" + players + "/" + capacity;
      }

      /**
       * For example, 0/8 is black, 3/8 green, and 8/8 or 9/8 red.
       */
      public final Color statusColor() {
	  if(players > 0) {
	      if(players >= capacity)
		  return RED;
	      return GREEN;
	  }
	  return BLACK;
      }

      /**
       * Capacity is ignored, so 3/8 and 3/16 compare equal.
       */
      public final int compareTo(Object obj) {
	  PlayerCount other = (PlayerCount) obj;
	  if(players < other.players) return -1;
	  if(players > other.players) return 1;
	  return 0;
      }
  }
