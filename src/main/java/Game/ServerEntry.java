/*
 * Holds one game server's listing (name, map, player counts, lock flag, map id, port and address),
 * converts it to and from the Buffer wire form, and supplies a row for the server browser. Fields
 * go out in a fixed order: an optional address header, a name preceded by its length byte, the map
 * info, the lock flag, 4 bytes of map id and a 2-byte value. read expects the header to be
 * consumed already, which the Buffer-only constructor does through CommDest.fromBytes before
 * calling it.
 */
package Game;

import Comm.Buffer;
import Comm.CommDest;

import Game.Pregame.Lock;
import Game.Pregame.Map;
import Game.Pregame.Ping;
import Game.Pregame.PlayerCount;
import Game.Pregame.ServerName;

public final class ServerEntry
{
    //Server info

    CommDest commDest;
    public String name;
    public String mapName;
    public int players;
    public int maxPlayers;
    public boolean locked;
    public long mapId;
    public int port;
    public boolean sendable;
    public long lastSeen;

    public ServerEntry(Buffer input)
    {
        this(CommDest.fromBytes(input),input);
    }

    public ServerEntry(CommDest id, Buffer input)
    {
        commDest = id;
        read(input);
    }
    public ServerEntry(CommDest id, String nameIn, String mapName, int players, int maxPlayers, boolean locked, long mapId)
    {
        commDest = id;
        name = nameIn;
        this.mapName = mapName;
        this.players = players;
        this.maxPlayers = maxPlayers;
        this.locked = locked;
        this.mapId = mapId;
    }
    public ServerEntry(CommDest id)
    {
        commDest = id;
    }
    //
    //--Writes to specified buffer.
    //
    public final void write(Buffer buffer, boolean writeHeader)
    {
        if (writeHeader)
        {
            commDest.toBytes(buffer);
        }
        // The name is cut to 70 characters so that its length fits in one byte; for example, a
        // 90-character name is sent as its first 70.
        byte nameLen = (byte) Math.min(70,name.length());//max length
        buffer.putByte(nameLen);
        buffer.putPaddedString(name, nameLen);
        //
        this.writeMapInfo(buffer);
        //
        buffer.putBoolean(locked);
        buffer.putLongOffset(mapId, 4);
        buffer.putLongOffset(52, 2);
    }

    //Reads from buffer- assumes the CommDest header is already stripped
    public final void read(Buffer buffer)
    {
        byte nameLen = buffer.getByte();
        name = buffer.getString(nameLen);
        //
        this.readMapInfo(buffer);
        //
        locked = buffer.getBoolean();
        mapId = buffer.getLongOffset(4);
        port = buffer.getIntOffset(2);
    }

    public final void writeMapInfo(Buffer buffer)
    {
        // Map names are cut to 14 characters, and each player count takes one byte.
        byte mapLen = (byte) Math.min(14,mapName.length());//max length
        buffer.putByte(mapLen);
        buffer.putPaddedString(mapName, mapLen);
        buffer.putLongOffset(players, 1);
        buffer.putLongOffset(maxPlayers, 1);
    }

    public final void readMapInfo(Buffer buffer)
    {
        mapName = buffer.getString(buffer.getByte());
        players = buffer.getIntOffset(1);
        maxPlayers = buffer.getIntOffset(1);
    }

    public final CommDest getCommDest()
    {
        return commDest;
    }
    /**
     * The column order matches the order of values returned by getRowValues.
     */
    public static final Object[] getColumnNames()
    {
        return new Object[]
                {
                    "Name", "Ping", "Players", "Map", "Address", "Lock"
                };
    }

    //
    //Row values for the server list
    //
    public final Object[] getRowValues(int ping)
    {
        return new Object[]
                {
                    new ServerName(this.name, this.port), new Ping(ping), new PlayerCount(this.players, this.maxPlayers),
                    new Map(this.mapName, this.mapId), this.commDest, new Lock(this.locked)
                };
    }
    //
    //Server-browser specific
    //
    public final boolean sameAddress(ServerEntry match)
    {
        // Compares only the CommDest, and treats a null argument as a different address.
        return match != null && commDest.equals(match.commDest);
    }
}
