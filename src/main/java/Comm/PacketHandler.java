package Comm;

/**
 The ReliableUdpLink class uses callbacks of this form to handle packets.
 */
public interface PacketHandler
{
	/**
     * Called when data sent on this link as reliable was not
     *    acknowledged before the timeout, to allow any resources
     *    associated with the message to be freed.  This callback can be safely
     *    ignored if the callback provided at send time provides 
     *    the ability to release the resources.
     *
     * @param from destination of send
     * @param buffer the argument passed at send time, e.g., for freeing memory
     */
	public void handleSendFailure(CommDest from, Buffer buffer);
	
	/**
	 * Called when a packet is received.
	 *
	 * @param from where the packet was received from
	 * @param buffer the received data
	 */
	public void handleReceived(CommDest from, Buffer buffer);
}
