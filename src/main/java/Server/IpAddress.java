/*
 * Parameter type for IP arguments. A command token is accepted either as a player number, which
 * yields that player's IP, or as four dot-separated integers each in 0..255, which are stored as
 * typed.
 */
package Server;

import java.util.StringTokenizer;

public class IpAddress {
	private String address;
	public static final String getDescription() {
		return "IP";
	}
	public final void checkOctet(int o) {
		if(o<0 || o>255)
			throw new IllegalArgumentException("IP numbers must be in [0,255]");
	}
	public IpAddress(GameServer server,String text) {
		// Any failure of the player lookup is ignored, and the text is then parsed as an explicit
		// IP.
		try {
			address = PlayerIndex.getInstance(server,text).getPlayer().connection.toIPString();
			return;
		} catch(Exception e) { }
		StringTokenizer st;
		int num;
		st = new StringTokenizer(text,".");
		if(st.countTokens()!=4)
			throw new IllegalArgumentException("examples: 0 (player 0 on who) OR 203.0.113.100 (explicit IP)");
		while(st.hasMoreTokens()) {
			try {
				num = Integer.parseInt(st.nextToken());
			} catch(Exception e) {
				throw new IllegalArgumentException("IP numbers must be integers in [0,255]");
			}
			checkOctet(num);
		}
		address = text;
	}
	public final String toString() {
		return address;
	}
	public static final IpAddress getInstance(GameServer server,String text) {
		return new IpAddress(server,text);
	}
}
