package Server;

import Comm.Buffer;
import Comm.SendCallback;

import Game.Engine;
import Game.Global;

final class DownloadSender extends SendCallback
{
	Player player;
	boolean pending;
	int offset;
	String fileName;
	byte[] data;
	int chunkSize;


	public DownloadSender(Player player)
	{
		this.player = player;
	}


	/**
	 * A null array is reported and ignored, leaving the sender idle. Otherwise the player is
	 * marked downloading and the transfer restarts at offset 0.
	 */
	public final void begin(String name, byte[] bytes)
	{
		if(bytes == null)
		{
			System.err.println("[Error] DLL bytes=null");
			Thread.dumpStack();
			return;
		}
		player.downloading = true;
		offset = 0;
		fileName = name;
		data = bytes;
		pending = true;
	}


	public final boolean isPending()
	{
		return pending;
	}


	/**
	 * Only the first packet carries the total length and a 14-character name. Each packet takes as
	 * many remaining bytes as fit, and chunkSize records that amount for onAcked.
	 */
	public final Buffer buildPacket()
	{
		Buffer packet;
		if (offset == 0)
		{
			packet = Global.encodePacketData(Engine.transferSpec, new int[] { 1 });
			packet.putLongOffset(data.length, 3);
			packet.putPaddedString(fileName, 14);
		}
		else
			packet = Global.encodePacketData(Engine.transferSpec, new int[] { 0 });
		chunkSize = packet.clampToRemaining(data.length - offset);
		packet.putBytes(data, offset, chunkSize);
		return packet;
	}


	public final void clearPending()
	{
		pending = false;
	}


	/**
	 * Once the last chunk is acknowledged, the buffers are released, offset becomes -1 and
	 * nothing is pending; otherwise the next chunk is pending.
	 */
	public final void onAcked()
	{
		offset += chunkSize;
		if (offset == data.length)
		{
			player.downloading = false;
			player.markActive();
			fileName = null;
			data = null;
			offset = -1;
		}
		else
			pending = true;
	}


	/**
	 * The chunk is sent again on the next tick.
	 */
	public final void onDropped()
	{
		System.out.println("Packet loss: download packet to "+player.connection);
		pending = true;
	}
}
