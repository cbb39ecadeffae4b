/*
 * Parses a player slot number from text, checks it against server.players and keeps the Player
 * found there.
 */
package Server;

public class PlayerIndex
{
	private int index;
	private Player player;


	public static final String getDescription()
	{
		return "player-index";
	}


	/**
	 * The player stays null until getInstance fills it in.
	 */
	public PlayerIndex(int index)
	{
		this.index = index;
	}


	public final int getIndex()
	{
		return index;
	}


	public final Player getPlayer()
	{
		return player;
	}


	/**
	 * Checks run in order: parse, range, connected; "-1" fails with "invalid player index", and an
	 * unconnected slot fails with "no such player".
	 */
	public static final PlayerIndex getInstance(GameServer server, String s)
	{
		PlayerIndex playerIndex;
		try
		{
			playerIndex = new PlayerIndex(Integer.parseInt(s));
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException("not an integer");
		}
		if (playerIndex.getIndex() < 0 || playerIndex.getIndex() >= server.players.length)
			throw new IllegalArgumentException("invalid player index");
		if (!server.players[playerIndex.getIndex()].connected)
			throw new IllegalArgumentException("no such player");
		playerIndex.player = server.players[playerIndex.getIndex()];
		return playerIndex;
	}
}
