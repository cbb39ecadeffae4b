package Comm;

/**
 * Metadata about each packet.
 *
 * SendCallback only used for packets queued by the local client process by calling
 * ReliableUdpLink.sendWithCallback().  */

public final class PacketEntry 
{
	int 	sequence;
	CommDest		dest;
	Buffer			buffer;
	SendCallback    callback;
	
	long			sentTime;
	long			lastSentTime;
	int 			retries;
	
	boolean      	acked;
	
	//This method initializes the data structure
	public final void init(int _sequence, CommDest _dest, Buffer _buffer, SendCallback _callback){
	    this.sequence = _sequence;
	    this.dest = _dest;
	    this.buffer = _buffer;
	    this.callback = _callback;
	    this.sentTime = CommConstants.currentTime;
	    this.lastSentTime = this.sentTime;
	    // Retries starts at 1 for the first send, so the first retransmit waits 750 ms and each
	    // later one 750 ms more than the previous.
	    this.retries = 1;
	    this.acked = false;
	}
	
	/**
	 *
	 * Returns the buffer for immediately retransmission
	 * Resets state to await ack
	 * @return buffer
	 */
	public final Buffer takeBuffer() {
		this.retries += 1;
		this.lastSentTime = CommConstants.currentTime;
		return this.buffer;
	}
	
	/** Marks the entry acked and notifies the callback */
	public final void ack() {
		this.acked = true;
		if (this.callback != null) {
			this.callback.onAcked();
			// The callback is dropped after one call, so onAcked or onDropped fires at most once
			// per entry.
			this.callback = null;
		}
	}
	
	/** Discard whatever resources we have been holding */
	public final void release() {
		if (this.callback != null) {
			this.callback.onDropped();
			this.callback = null;
		}
	}

}
