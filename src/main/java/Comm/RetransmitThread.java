package Comm;

import java.util.ArrayList;

/**
 * A thread that handles retransmit tasks for a link
 */
public final class RetransmitThread extends Thread
{
    // Packet data
    ReliableUdpLink link;
    
    // Sequence number for next packet
    protected static int nextSequence;
    
    /**
     * Packets that have been sent but not yet acked, and packets
     * recently received (to detect duplicates)
     */ 
    private PacketQueue pending;
    private PacketQueue recent;
    
    /** CommDest's that are no longer important (player dropped),
     * and for which we should cancel all sends, removing them
     * from retransmission.
     */
    private ArrayList pendingCancels;
    
    /** True when we are running.  Set to false to shutdown. */
    private boolean running;
    
    /** Time this object was created */
    private long startedAt;

    static Buffer ackBuffer = new Buffer();
    
    /** Constructs a RetransmitThread with the given queue sizes */
    public RetransmitThread(ReliableUdpLink link, int pendingQueueSize, int recentQueueSize){
		this.link = link;
		// nextSequence is static, so every link in the process shares one counter; it is not reset
		// here, so a new link does not reuse numbers that peers of another link still remember.
		this.pending = new PacketQueue(pendingQueueSize); 
		this.recent = new PacketQueue(recentQueueSize); 
		this.pendingCancels = new ArrayList(10);
		this.startedAt = System.currentTimeMillis();
    }
    
    
    /**
     * Launches the thread in a "running" state
     */
    protected final void startRunning(){
		this.running = true;
		super.start();
    }
    
    /**
     * Performs our various schedualed jobs
     */
    public final void run(){
		while (this.running) {
		    try {
		    	// The shared time is refreshed once per pass, and entries queued in between are
		    	// stamped with it.
		    	CommConstants.currentTime = System.currentTimeMillis();
	
		    	// Decide what to retransmit
		    	checkTimeouts();
	
		    	// Purge old entries from the recently received queue
		    	purgeOld();
	
		    	// Wait about 1/3 of a second for packets to come in, before
		    	// checking if we need to resend anything
		    	Thread.sleep(350);
		    } catch (Exception e) {
		    	e.printStackTrace();
		    }
		}
    }

    protected final void stopRunning() {
		this.running = false;
    }


    protected final void clearQueues() {
	pending.clear();
	recent.clear();
    }
    

    /**
     * Gets the next sequence number to use
     */
    public static final int getSequence() {
	return nextSequence;
    }

    // *******************************
    // Callbacks invoked by ReliableUdpLink to respond to messages
    // *******************************
    
    /** Called to retransmit when a packet has timed out */
    protected final void retransmit(PacketEntry packetAt) {
	link.sendDatagram(packetAt.dest, packetAt.takeBuffer());
    }
    
    /** Sends a single ack (done for each received message ) */
    protected final void sendAck(CommDest dest, int sequence) {
        ackBuffer.reset();
        // Ack packet type
        ackBuffer.putByte((byte) 67);
        // Sequence numbers are written in 3 bytes; once past the putLong range they wrap and a
        // warning is printed.
        ackBuffer.putLong(sequence, CommConstants.SEQ_BYTES);
    	ackBuffer.setLength(ackBuffer.position());
    	link.sendDatagram(dest, ackBuffer);
    }
    
    /**
     * Appends "buffer" to the send queue.  Must make a copy of the data, because
     * that data is also transmitted immediately.  
     */
    protected final void queueSend(CommDest dest, Buffer buffer, SendCallback callback) {
	// The copy is taken before sendDatagram, whose marker append changes the caller's buffer.
	pending.push(this.nextSequence, dest, buffer.copy(), callback);
    
	link.sendDatagram(dest, buffer);
	
	// Incremented after the send; the counter is not locked, so concurrent senders may share a
	// sequence number.
	++this.nextSequence;
    }
    
    /**
     * Handles an ack packet.  Marks the acked packet in the send queue
     */
    protected final void ackReceived(Buffer buff) {
		if (buff.remaining() < CommConstants.SEQ_BYTES) {
		    return;
		}
		// Extract acked sequence number
		int sequence = buff.getIntSized(CommConstants.SEQ_BYTES);
	
		// Scan the send list, looking for this one
		for (int i = 0; i < pending.getCount(); ++i) {
		    // The loop carries on after a match, so every pending entry with this sequence is
		    // acked.
		    if (sequence == pending.get(i).sequence) {
			// Found it
		    pending.get(i).ack();
		    }
		}
    }
    
    
    /**
     * Handles a reliable packet.  Send an ack to the client if this is the first time this sequence/source
     * has been received.
     *
     * @param from who sent us the packet
     */
    protected final void onReceive(CommDest from, Buffer buff) {
	if (buff.remaining() < CommConstants.SEQ_BYTES) {
	    return;
	}
	// Read the sequence number
	int sequence = buff.getIntSized(CommConstants.SEQ_BYTES);
	
	/* If we've already received this message from this source,
	   just ack it again */
	for (int i = 0; i < recent.getCount(); ++i) {
	    // Duplicates are matched on both sequence and sender because every sender numbers its
	    // packets independently.
	    if ((sequence == recent.get(i).sequence) && from.equals(recent.get(i).dest)) {
		// We've received this message
		this.sendAck(from, sequence);
		return;
	    }
	}

	// Now that we know it's a packet we haven't received before ---
	
	// Deliver the packet and if it resulted in a sendFailed call
	// don't send an ack or remember this sequence, so the sender
	// retransmits it
	ReliableUdpLink.sendFailed = false;
	link.getHandler().handleReceived(from, buff);
	if(ReliableUdpLink.sendFailed) {
	    return;
	}
	
	// Send back the ack
	this.sendAck(from, sequence);

	// Remember this packet (so that we can tell if we get an identical packet later)
	recent.push(sequence, from, null, null);
    }
    

    /**
     * Marks a player as no longer being available for retransmission
     *
     * Always call this if a player leaves the network.  It avoids a situation of accumulating
     * undeliverable packets that would eventually fill up the queue.
     *
     */
    protected final void cancelFor(CommDest dest) {
	// Remember this cd so that we can cancel pending send
	pendingCancels.add(dest);
    }
    
    /**
     * Purges acked packets and packets for canceled destinations,
     * gives up on packets sent more than 10 seconds ago, and
     * retransmits packets whose retry interval has passed.
     */
    private final void checkTimeouts() {
	// Purge entries that have been acked, since we do so in no particular order
	for (int i = pending.getCount() - 1; i >= 0; --i) {
	    if (pending.get(i).acked) {
		pending.removeAt(i);
	    }
	}
	
	// Purge entries for canceled players
	for (int j = pendingCancels.size() - 1; j >= 0; --j) {
	    CommDest cd = (CommDest)pendingCancels.get(j);
	    pendingCancels.remove(j);
	    
	    // Remove pending
	    for (int k = pending.getCount() - 1; k >= 0; --k) {
		if (cd.equals(pending.get(k).dest)) {
		    pending.removeAt(k);
		}
	    }
	    
	    // Remove recents
	    for (int k = recent.getCount() - 1; k >= 0; --k) {
		if (cd.equals(recent.get(k).dest)) {
		    recent.removeAt(k);
		}
	    }         
	}
	
	// Perform final cleanup or retransmission for packets in the middle
	for (int i = pending.getCount() - 1; i >= 0; --i) {
	    PacketEntry p = pending.get(i);
	    // After 10 s a packet is given up: the handler is told first, then the callback's
	    // onDropped, then the entry is removed.
	    if ((CommConstants.currentTime - p.sentTime) > 10000) {
	    	link.getHandler().handleSendFailure(p.dest, p.buffer);
	    	p.release();
	    	pending.removeAt(i);
	    } else if ((CommConstants.currentTime - p.lastSentTime) > (750 * p.retries)) {
	    	// No response and sufficient time has passed to retransmit
	    	this.retransmit(p);
	    }
	}    
    }
    
    /**
     * Removes old history from the recently received queue.
     */
    private final void purgeOld()  {	
    	// 11 s is longer than the 10 s sender give-up time, so a retransmit cannot arrive after
    	// its record is purged.
    	final int COMM_STALE_TIME = 11000;
    	while ((recent.getCount() > 0) &&
    	       ((CommConstants.currentTime - recent.get(0).sentTime) > COMM_STALE_TIME)) {
    		recent.pop();
    	}                        
    }

    /**
     * Empty and reset all members
     */
    protected final void reset() {}
}
