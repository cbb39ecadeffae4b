/*
 * Holds a duration in whole seconds and converts it to minutes, hours and milliseconds. The static
 * formatters load the shared instance with the converted seconds and split them into hours,
 * minutes and seconds. getInstance parses text as minutes, matching the "minutes" description.
 */
package Server;

public class GameTime
{
	private long seconds;
	// shared instance reused by the static formatters
	private static GameTime shared = new GameTime(0);


	public static final String getDescription()
	{
		return "minutes";
	}


	public GameTime(long seconds)
	{
		setSeconds(seconds);
	}


	public final void setSeconds(long seconds)
	{
		this.seconds = seconds;
	}


	public final void setMinutes(long minutes)
	{
		this.seconds = minutes * 60L;
	}


	/**
	 * The cast binds before the division, so millis is truncated first and then divided as an
	 * integer: 125999.9 becomes 125999 and then 2 minutes.
	 */
	public static final long millisToMinutes(double millis)
	{
		return (long) millis / 60000;
	}


	public static final long millisToSeconds(double millis)
	{
		return (long) millis / 1000;
	}


	public final long getSeconds()
	{
		return seconds;
	}


	public final long minutes()
	{
		return seconds / 60L;
	}


	public final long hours()
	{
		return seconds / 3600L;
	}


	public final double toMillis()
	{
		if (getSeconds() > 1.7976931348623156E305)
			return Double.MAX_VALUE;
		return 1000.0 * getSeconds();
	}


	public final String format()
	{
		return formatMillis(toMillis());
	}


	/**
	 * Seconds appear only when nonzero or when hours and minutes are both zero: 3725000 ms gives
	 * "1 hour 2 minutes 5 seconds", 3600000 gives "1 hour" and 0 gives "0 seconds".
	 */
	public static final String formatMillis(double millis)
	{
		shared.setSeconds(millisToSeconds(millis));
		StringBuffer buf = new StringBuffer();
		long h = shared.hours();
		long m = shared.minutes() - 60 * h;
		long s = shared.seconds - 60 * 60 * h - 60 * m;
		if (h > 0L)
		{
			buf.append(h);
			buf.append(" hour");
			if (h != 1L)
				buf.append("s");
		}
		if (m > 0L)
		{
			if (h > 0L)
				buf.append(" ");
			buf.append(m);
			buf.append(" minute");
			if (m != 1L)
				buf.append("s");
		}
		if ((h == 0L && m == 0L) || s > 0L)
		{
			if (h > 0 || m > 0L)
				buf.append(" ");
			buf.append(s);
			buf.append(" second");
			if (s != 1L)
				buf.append("s");
		}
		return buf.toString();
	}

	/**
	 * Fields are not zero-padded, so 3725000 ms gives "1:2:5".
	 */
	public static final String formatClock(double millis)
	{
		shared.setSeconds(millisToSeconds(millis));
		StringBuffer buf = new StringBuffer();
		long h = shared.hours();
		long m = shared.minutes() - 60 * h;
		long s = shared.seconds - 60 * 60 * h - 60 * m;
		buf.append(h);
		buf.append(":");
		buf.append(m);
		buf.append(":");
		buf.append(s);
		return buf.toString();
	}


	/**
	 * The text is taken as minutes and stored as seconds, so "3" becomes 180; any parse failure
	 * becomes IllegalArgumentException("not an integer").
	 */
	public static final GameTime getInstance(GameServer server, String s)
	{
		try
		{
			return new GameTime(Long.parseLong(s) * 60);
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException("not an integer");
		}
	}
}
