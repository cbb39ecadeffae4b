package Comm;

/**
 * The callback passed to ReliableUdpLink.sendWithCallback to learn when a packet
 * has been received by the destination or given up on.
 */
public abstract class SendCallback
{
	/**
     * Called when the remote end finally receives the message.
     * This implies that no further retransmits will be made.
     */
	public abstract void onAcked();
	
	/**
     * Called when the local end has given up transmitting.
     * The remote end still might have received the message.
     */
	public void onDropped() {}
}
