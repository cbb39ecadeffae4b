package Server;

import Comm.SendCallback;
import timing.HighResTimer;

final class RoundAckCallback extends SendCallback
{
	Player player;
	double startTime;
	private final Player owner;


	public RoundAckCallback(Player owner, Player player)
	{
		this.owner = owner;
		this.player = player;
	}


	public final void start()
	{
		startTime = HighResTimer.elapsedMillis();
	}


	/**
	 * Latency is the time from start to acknowledgement in milliseconds, rounded. A dropped packet
	 * records 9999 instead and leaves droppedInRow untouched.
	 */
	public final void onAcked()
	{
		player.droppedInRow = 0;
		player.pingPending = false;
		int latency = (int) Math.round(HighResTimer.elapsedMillis() - startTime);
		Player.addPing(owner, latency);
	}


	public final void onDropped()
	{
		player.pingPending = false;
		Player.addPing(owner, 9999);
	}
}
