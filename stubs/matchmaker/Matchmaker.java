package matchmaker;

import java.util.ArrayList;

import Comm.Buffer;
import Comm.CommDest;
import Comm.PacketHandler;
import Comm.ReliableUdpLink;

import Game.FrameSequence;
import Game.Global;

/**
 * Stand-in for the matchmaker (master list) server, which is not part of this project.
 * It speaks the game's own Comm framing through ReliableUdpLink: game servers register
 * with packet 13002 (their heartbeat), and a client's 13001 is answered with the list of
 * the servers heard from in the last few minutes, as 6-byte CommDest entries.
 * Usage: java -cp Master.jar matchmaker.Matchmaker port
 */
public final class Matchmaker implements PacketHandler {
	/** Servers not heard from for this long are dropped from the list. */
	private static final long EXPIRE_MILLIS = 3 * 60 * 1000;
	/** The server list a client asked for with 13001. */
	private static final FrameSequence LIST_REPLY = new FrameSequence(13001, true);

	private ReliableUdpLink link;
	private ArrayList servers = new ArrayList();
	private ArrayList lastSeen = new ArrayList();

	public static final void main(String[] args) {
		if (args.length < 1) {
			System.out.println("Usage: java matchmaker.Matchmaker port");
			System.exit(-1);
		}
		new Matchmaker(Integer.parseInt(args[0]));
	}

	public Matchmaker(int port) {
		link = new ReliableUdpLink(this, port, 1000, 1000);
		System.out.println("Matchmaker listening on port " + port);
	}

	public final void handleSendFailure(CommDest from, Buffer buffer) {
		// A reply that was never acked; the client asks again.
	}

	public final synchronized void handleReceived(CommDest from, Buffer buffer) {
		int id = buffer.getIntSized(2);
		if (id == 13002) {
			int index = servers.indexOf(from);
			if (index < 0) {
				System.out.println("Registered server " + from);
				servers.add(from);
				lastSeen.add(new Long(System.currentTimeMillis()));
			} else {
				lastSeen.set(index, new Long(System.currentTimeMillis()));
			}
		} else if (id == 13001) {
			sendList(from);
		}
	}

	/** Sends the live servers to a client: code 1 (clear) with the entries, then code 0 (done). */
	private void sendList(CommDest to) {
		long now = System.currentTimeMillis();
		for (int i = servers.size() - 1; i >= 0; i--) {
			if (now - ((Long) lastSeen.get(i)).longValue() > EXPIRE_MILLIS) {
				servers.remove(i);
				lastSeen.remove(i);
			}
		}
		Buffer list = startReply(1);
		for (int i = 0; i < servers.size(); i++) {
			((CommDest) servers.get(i)).toBytes(list);
		}
		link.sendWithoutCallback(to, list);
		link.sendWithoutCallback(to, startReply(0));
	}

	private Buffer startReply(int code) {
		Buffer buffer = Global.encodePacket(LIST_REPLY);
		buffer.putLongOffset(code, 1);
		return buffer;
	}
}
