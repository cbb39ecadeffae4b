/*
 * Registers itself with JNIQueryReport, adds key 99 and keeps the handle returned by init; poll
 * must be called repeatedly so think runs on that handle. The remaining methods return fixed
 * values, the server's info fields as NUL-terminated bytes, or text built from an index for key
 * 99.
 */
package Server;

import com.sun.gi.gamespy.I_2;
import com.sun.gi.gamespy.JNIQueryReport;

public class GameSpyListener implements I_2
{
	private GameServer server;
	long queryHandle;


	public GameSpyListener(GameServer server, int port)
	{
		this.server = server;
		JNIQueryReport.addListener(this);
		JNIQueryReport.registerKey(99, "Agent99");
		queryHandle = JNIQueryReport.init("10.5.34.17", port, "your-gamename", "your-secret-key");
	}


	public final void poll()
	{
		JNIQueryReport.think(queryHandle);
	}


	public final void I(int i, String s)
	{
	}


	public final int I(int i)
	{
		return 0;
	}


	public final int[] Z(int i)
	{
		return GameServer.ALLOWED_CODES;
	}


	/**
	 * Returns null when the server has no value for field i; otherwise the text with one NUL byte
	 * appended, so "abc" becomes four bytes.
	 */
	public final byte[] C(int i)
	{
		String s = server.getServerInfoField(i);
		if (s == null)
			return null;
		else
			return (s + "\0").getBytes();
	}


	/**
	 * Only key 99 yields data, text carrying the index j; every other key yields null.
	 */
	public final byte[] I(int i, int j)
	{
		switch (i)
		{
		case 99:
			return ("GetSmartClient(" + j + ")").getBytes();
		}
		return null;
	}


	public final byte[] Z(int i, int j)
	{
		switch (i)
		{
		case 99:
			return ("GetSmartTeam(" + j + ")").getBytes();
		}
		return null;
	}
}
