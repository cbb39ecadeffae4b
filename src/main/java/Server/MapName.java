/*
 * Resolves a map name to its position in server.mapNames by exact, case-sensitive match;
 * getInstance rejects unknown names, so getName never reads index -1 on an instance it returns.
 */
package Server;

public class MapName
{
	private int index = -1;
	private GameServer server;


	public static final String getDescription()
	{
		return "map-name";
	}


	public MapName(GameServer server, String s)
	{
		this.server = server;
		// The first match wins if a name occurs more than once.
		for (int i = 0; i < server.mapNames.length; i++)
			if (server.mapNames[i].equals(s))
			{
				index = i;
				return;
			}

	}


	public final String getName()
	{
		return server.mapNames[index];
	}


	public static final MapName getInstance(GameServer server, String s)
	{
		MapName mapName = new MapName(server, s);
		if (mapName.index < 0)
			throw new IllegalArgumentException("map does not exist");
		else
			return mapName;
	}
}
