/*
 * Holds one plane's match counters and turns them into end-of-match awards. formatAward is the
 * single switch for every award type: mode 1 gives the title, 2 compares two players, 4 writes the
 * value to a Buffer and 3 reads it back as display text. compareTo sorts by the award in the
 * static awardType, so callers set that first. Mode 2 parks both random tiebreaks in static fields
 * that compare then reads, so the two calls must stay paired.
 */
package aircraft;

import Comm.Buffer;
import Game.GameConfig;

public class PlayerStats implements Comparable
{
	private Plane plane;
	public boolean active;
	public static int awardType;

	/**
	 * compare returns these; as compareTo results, LESS puts this player first.
	 */
	private static final Integer LESS = new Integer(-1);
	private static final Integer TIE = new Integer(0);
	private static final Integer GREATER = new Integer(1);
	/**
	 * Shared by all instances and written only in mode 2 of formatAward.
	 */
	private static double tiebreakSelf;
	private static double tiebreakOther;

	public static final int TYPE_ONE = 1;
	public static final int TYPE_TWO = 2;
	public static final int TYPE_THREE = 3;
	public static final int TYPE_FOUR = 4;
	public static final int TYPE_FIVE = 5;
	public static final int TYPE_SIX = 6;

	public int killTotal;
	public int damageScore;
	public int damageTaken;
	public int kills;
	public int deaths;
	public int suicides;

	public static final int THRESHOLD_LOW = 35;
	public static final int THRESHOLD_HIGH = 65;
	public int stolenKills;
	public int lostKills;

	public int bonus;
	public int penalty;

	public int baseRating;
	public int positive;
	public int negative;
	public int otherPositive;
	public int otherNegative;
	public int pending;
	
	
	public int assists;
	
	public int shotsFired;
	public int shotsHit;
	
	public int longestLife;
	public int bestMultiKill;
	public int bestStreak;
	public int tally;

	public int teamKills;
	public int teamKilled;
	public int specialKills;
	public int specialDeaths;
	public int specialsUsed;
	public int powerupsUsed;
	public int powerupsCollected;
	public int worstDeathStreak;
	public int bombHits;

	private double tiebreak;

	public static final String SEPARATOR = "__sep__";

	/**
	 * Static, so it holds whatever the last mode 3 read or the last reset left.
	 */
	public static Plane lastKiller;

	public PlayerStats(Plane entityIn)
	{ 
		plane = entityIn;
		reset();
	}

	public final int compareTo(Object other)
	{
		Object result = formatAward(2, awardType, (PlayerStats)other, null);
		if(result == null)
			return 0;
		return ((Integer)result).intValue();
	}

	private Integer compare(boolean better, int self, int otherValue)
	{
		// With better true a higher value sorts first: kills 5 against 3 gives LESS, so 5 comes
		// ahead. Equal values fall to the random tiebreaks, and better false reverses both orders.
		if(self == otherValue)
		{
			if(better)
				return tiebreakSelf < tiebreakOther ? GREATER : LESS;
			else
				return tiebreakSelf > tiebreakOther ? GREATER : LESS;
		}
		else if(better)
			return self < otherValue ? GREATER : LESS;
		else
			return self > otherValue ? GREATER : LESS;
	}

	public final void reset()
	{
		// A fresh random value orders equal scores unpredictably but stays fixed until the next
		// reset.
		tiebreak = Math.random();
		lostKills = 0;
		stolenKills = 0;
		suicides = 0;

		deaths = 0;
		kills = 0;

		damageTaken = 0;
		damageScore = 0;
		killTotal = 0;

		otherNegative = 0;
		otherPositive = 0;

		negative = 0;
		positive = 0;
		baseRating = 0;

		penalty = 0;
		bonus = 0;

		
		
		shotsHit = 0;
		shotsFired = 0;
		assists = 0;
		pending = 0;
		tally = 0;
		bestStreak = 0;
		bestMultiKill = 0;
		longestLife = 0;

		// This clears the shared field for every instance, not just this one.
		lastKiller = null;

	}
	public final String killName(int kills)
	{
		switch(kills)
		{
			// Counts of 0 and 1 are not multi kills; 6 or more read as "MEGA KILL (6)" and so on.
			case 0: return "None";
			case 1: return "None";
			case 2: return "Double Kill"; 
			case 3: return "Triple Kill"; 
			case 4: return "Quadruple Kill";
			case 5: return "Quintuple Kill";
			default: return "MEGA KILL (" + kills + ")";
		}
	}
	
	public final int rating()
	{
		// Example: base 1000 with positive 3, negative 1 and both other counts 2 gives 1000 + 500
		// - 0 = 1500.
		return baseRating + 250*(positive-negative) - 250*(otherPositive-otherNegative);
	}
	
	public final int accuracy()
	{
		if(shotsFired == 0)
			return 0;
		if(shotsHit == 0)
			return 0;
		// Accuracy is in tenths of a percent and truncates: 1 hit from 3 shots gives 333, which
		// mode 3 shows as 33.3%.
		return (1000*shotsHit)/shotsFired;
	}

	/**
	 * Mode 1: title, 2: compare with other, 3: read the value and format it, 4: write the value.
	 * Modes 5 and 6 act as 3 and 4 without reading or writing the plane id first.
	 */
	public final Object formatAward(int mode, int type, PlayerStats other, Buffer data)
	{
		if(mode == 2)
		{
			// The tiebreaks go to static fields before any case runs, because compare cannot see
			// other.
			tiebreakSelf = tiebreak;
			tiebreakOther = other.tiebreak;
		}
		if(mode == 4)
			data.putLong(plane.teamId, 1);
		if(mode == 3)
			lastKiller = plane.game.getPlane(data.getIntSized(1));

		if(mode == 5)
			mode = 3;
		if(mode == 6)
			mode = 4;

		switch(type)
		{
			// Separator entries give a divider title, always tie, write nothing and read as an
			// empty string.
			case 5:
			case 15:
				if(mode == 1) return SEPARATOR;
				if(mode == 2) return TIE;
				if(mode == 4) return null;
				if(mode == 3) return "";
				break;
			case 10:
				if(mode == 1) return "Guy Everyone Hates";
				if(mode == 2) return compare(true,damageTaken,other.damageTaken);				
				// Each type's write width and method must match its read in mode 3, for example 3
				// bytes with putLong/getIntSized or putLongOffset/getIntOffset.
				if(mode == 4) return data.putLong(damageTaken, 3);
				if(mode == 3) return "" + data.getIntSized(3) + " damage taken";
				break;
			case 11:
				if(mode == 1) return "Most Likely to Die";
				if(mode == 2) return compare(true,deaths,other.deaths);
				if(mode == 4) return data.putLongOffset(deaths, 2);
				if(mode == 3) return "" + data.getIntOffset(2) + " deaths";				
				break;
			case 12:
				if(mode == 1) return "Kamikaze";
				if(mode == 2) return compare(true,suicides,other.suicides);
				if(mode == 4) return data.putLongOffset(suicides, 2);
				if(mode == 3) return "" + data.getIntOffset(2) + " suicides";				
				break;
			case 13:
				if(mode == 1) return "Biggest Kill Stealer";
				if(mode == 2) return compare(true,stolenKills,other.stolenKills);				
				if(mode == 4) return data.putLong(stolenKills, 2);
				if(mode == 3) return "stole " + data.getIntSized(2) + " kills";
				break;
			case 14:
				if(mode == 1) return "Most Robbed";
				if(mode == 2) return compare(true,lostKills,other.lostKills);
				if(mode == 4) return data.putLong(lostKills, 2);
				if(mode == 3) return "lost " + data.getIntSized(2) + " kills";
				break;
			case 0:
				if(mode == 1) return "Most Deadly";
				if(mode == 2) return compare(true,kills,other.kills);				
				if(mode == 4) return data.putLong(kills, 2);
				if(mode == 3) return "" +  data.getIntSized(2) + " kills";
				break;


			case 1:
				if(mode == 1) return "Marksman Award";
				if(mode == 2) return compare(true,accuracy(),other.accuracy());				
				if(mode == 4) return data.putLongOffset(accuracy(), 3);
				if(mode == 3) return "" + (data.getIntOffset(3)/10.0) + "%";
				break;

			case 2:
				if(mode == 1) return "Best Kill Streak";
				if(mode == 2) return compare(true,bestStreak,other.bestStreak);
				if(mode == 4) return data.putLong(bestStreak, 2);
				if(mode == 3) return "" + data.getIntSized(2) + " in a row";	
				break;
			case 3:
				if(mode == 1) return "Best Multi Kill";
				if(mode == 2) return compare(true,bestMultiKill,other.bestMultiKill);
				if(mode == 4) return data.putLong(bestMultiKill, 2);
				if(mode == 3) return killName(data.getIntSized(2));
				break;
			case 4:
				if(mode == 1) return "Longest Life";
				if(mode == 2) return compare(true,longestLife,other.longestLife);
				if(mode == 4) return data.putLongOffset(longestLife, 3);
				// Life is stored in ticks and turned into seconds only when read back.
				if(mode == 3) return "" + GameConfig.ticksToSeconds(data.getIntOffset(3)) + " seconds";
				break;
			case 20:
				if(mode == 1) return "Team MVP";
				if(mode == 2) return compare(true,rating(),other.rating());
				if(mode == 4) return data.putLong(rating(), 3);
				if(mode == 3) return "Rating: " + data.getIntSized(3);
				break;
			case 21:
				if(mode == 1) return "Team LVP";
				// LVP passes better false, so the lowest rating sorts first.
				if(mode == 2) return compare(false,rating(),other.rating());
				if(mode == 4) return data.putLong(rating(), 3);
				if(mode == 3) return "Rating: " + data.getIntSized(3);
				break;
		}
		// Unknown types and unhandled modes give null, which compareTo turns into 0.
		return null;
	}
}
