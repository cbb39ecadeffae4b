package Comm;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.ArrayList;

/**
 * A UDP link that layers a recvFrom() thread and
 * a simple ack/retransmit reliability protocol on top of the Java network
 * library.
 *<p>
 * All packets sent on this link must contain less then MAX_PACKET_SIZE
 * bytes.
 *<p>
 * A ReliableUdpLink instance runs two threads but is thread-safe
 * for sending in the sense that send() variants can be called
 * from arbitrary threads.
 *<p>
 * To receive from this link, pass a class that implements
 * PacketHandler to the constructor.
 */
public final class ReliableUdpLink extends Thread
{
    private PacketHandler   handler;
    private RetransmitThread retransmitter;

    // Port of this socket
    private int localPort;
    
    // receive and send socket
    private DatagramSocket  socket;
    
    // simulated network characteristics.  Default to no delay.
    public int 		    delayMillis = 0;
    public double 	    jitterFraction = 0.0;
    public double 	    dropRate = 0.0;
    
    /** Buffers awaiting delayed delivery. */
    private ArrayList 	   delayedBuffers;
    private ArrayList 	   delayedDests;
    private ArrayList	   delayedTimes;
    
    //Are we bound to a socket
    private boolean		isBound;
    
    // Set false when we're stopping running
    private boolean			running;

    // All zeros; copied over the used part of the receive buffer after each packet
    private byte[]          spare;


    protected static boolean sendFailed = false;
    public static final void setSendFailed(){
    	sendFailed = true;
    }
    
    /**
     * @param handler packet handler
     * @param port local UDP port to bind
     * @param pendingQueueSize number of entries in the pending queue
     * @param pastQueueSize number of entries in the recently received queue
     */
    public ReliableUdpLink(PacketHandler handler, int port,
	    int pendingQueueSize, int pastQueueSize) {
	this(handler, port, pendingQueueSize, pastQueueSize, true);
    }
    
    
    public ReliableUdpLink(PacketHandler handler, int port,
	    int pendingQueueSize, int pastQueueSize, boolean bind) {
	this.handler = handler;
	localPort = port;

	spare = new byte[CommConstants.MAX_PACKET_SIZE];

	retransmitter = new RetransmitThread(this, pendingQueueSize, pastQueueSize);
	//check if we are already bound
	isBound = false;
	//Bind to the port localport
	try {
	    socket = new DatagramSocket(localPort);
	    socket.setReceiveBufferSize(CommConstants.MAX_PACKET_SIZE * 1024);
	    socket.setSendBufferSize(CommConstants.MAX_PACKET_SIZE);
	    //set highthroughput
	    socket.setTrafficClass(0x10);
	} catch (SocketException e) {
	    e.printStackTrace();
	}
	//check that we've bound to the socket
	if (socket != null && socket.isBound()) {
	    initialize();
	}else{
	    System.err.println("Failed to initialize datagramSocket!");
	    // On a failed socket the handler gets handleSendFailure with both arguments null, and the
	    // link stays unusable.
	    handler.handleSendFailure(null,null);
	}
	
	if (bind){
	    bind();
	}
    }
    
    //Bind the link
    public final void bind() {
	if (!isBound && socket != null){
	    startThread();
	    isBound = true;
	}
    }
    
    //Utility function to initialize stuff
    public final void initialize() {
	// Sets the shared time before any entry is queued so send times are not measured from zero.
	CommConstants.currentTime = System.currentTimeMillis();
	drainCounters();
        
	totalSentPackets = 0;
	totalSentBytes = 0;
	totalRecvPackets = 0;
	totalRecvBytes = 0;
	retransmitter.clearQueues();
    }
    
    /** Statistics reporting function */
    private long sentPackets;
    private long sentBytes;
    private long recvPackets;
    private long recvBytes;
    
    /**
     * The same array is returned by every drainCounters call, so a caller holding an earlier
     * result sees it overwritten.
     */
    private long[] counters = new long[4];
    
    // Cumulative counters (not touched drainCounters);
    private long totalSentPackets;
    private long totalSentBytes;
    private long totalRecvPackets;
    private long totalRecvBytes;
    
    public final String getStatsString() {
	return "Sent:\n    Packets: " + (totalSentPackets + sentPackets) + 
	"\n  Kilobytes: " + ((totalSentBytes + sentBytes) / 1024) + "\n" + 
	"Recv:\n    Packets: " + ((totalRecvPackets + recvPackets)) + "\n" + 
	"  Kilobytes: " + ((totalRecvBytes + recvBytes) / 1024);
    }
    
    /**
     * Retrieves statistics since the last call to drainCounters().
     * @return array of longs containing total stats in this order:
     *         { sendPackets, sendBytes, recvPackets, recvBytes }
     */
    public final long[] drainCounters() {
	// The interval counts are folded into the totals before being cleared, so getStatsString keeps
	// a running sum.
	totalSentPackets += sentPackets;
	totalSentBytes += sentBytes;
	totalRecvPackets += recvPackets;
	totalRecvBytes += recvBytes;
	
	counters[0] = sentPackets;
	counters[1] = sentBytes;
	counters[2] = recvPackets;
	counters[3] = recvBytes;
	
	sentPackets = 0;
	sentBytes = 0;
	recvPackets = 0;
	recvBytes = 0;
	
	return counters;
    }
    
    /**
     * Flushes all pending packets on their way to destination;  they will
     *    not be retransmitted.
     */
    public final void flushTo(CommDest destination) {
	retransmitter.cancelFor(destination);
    }
    
    /**
     * Sends a datagram.  Implemented in terms of the UDP implementation
     * in java.net.
     */
    protected final void sendDatagram(CommDest to, Buffer buffer) {
	//If we are not bound print an error
	if (!isBound) {
	    System.out.println("Tried to send on dead link");
	    return;
	}
	
	// Appending at getLength() rather than the current position puts the marker after all content,
	// so the receiver can find it by scanning backwards.
	buffer.position(buffer.getLength());
	buffer.putByte(CommConstants.END_MARKER);
	
	// The check runs after the marker is added, so the content itself may be at most
	// MAX_PACKET_SIZE - 1 bytes.
	if (buffer.getLength() > CommConstants.MAX_PACKET_SIZE) {
	    System.out.println("Aborted Send: Oversized Packet [size = " + buffer.getLength() + "]");
	    return;
	}
	
	try {
	    // Create a new UDP packet
	    DatagramPacket packet = new DatagramPacket(buffer.getData(), buffer.getLength(), to.host, to.port);
	    // Send it
	    this.socket.send(packet);
	    // Update stats
	    this.sentBytes += buffer.getLength()+28;
	    this.sentPackets += 1;
	} catch (Exception e) {
	    e.printStackTrace();
	}
	
	// Strips the marker again so the caller's buffer length is unchanged and a retransmit of the
	// same buffer does not stack two markers.
	buffer.setLength(buffer.getLength() - 1);
    }
    
    /**
     * See sendWithCallback.  This version passes null for callback.
     */
    public final void sendWithoutCallback(CommDest to, Buffer buffer) {
	retransmitter.queueSend(to, buffer, null);
    }
    
    /**
     * Reliable send.  The buffer is copied into the retransmit queue.
     *
     * "to" is the destination address, buffer the data to send along,
     * but the send is not guaranteed to complete until after callback's onAcked
     * is called.  Use null for no callback.
     */
    public final void sendWithCallback(CommDest to, Buffer buffer, SendCallback callback) {
	retransmitter.queueSend(to, buffer, callback);
    }

    /**
     * Non-reliable send.  Sends a reference to buffer, not a copy!
     */
    public final void sendDirect(CommDest to, Buffer buffer) {
	sendDatagram(to, buffer);
    }

    private final void receiveOne() throws IOException {

	byte[] data = this.receiveBuffer.getData();
        receivePacket.setData(data);
        socket.receive(receivePacket);
        // Clamped so that a packet reported longer than the buffer cannot push the marker scan
        // past the array.
        int packetLength = Math.min(receivePacket.getLength(), data.length);
        
        receiveBuffer.clear();
        
        // Find the end marker (there may be trailing zeros)
        int end = -1;
        // The scan runs from the end, so an END_MARKER byte inside the payload is kept as data and
        // only the last one ends the content.
        for (int i = packetLength - 1; i >= 0; --i) {
	    if (data[i] == CommConstants.END_MARKER) {
		end = i;
		break;
	    }		
	}
        if (end < 0) {
            // A packet with no marker is discarded, but its bytes are still zeroed so they cannot
            // supply a false marker for a shorter later packet.
            System.arraycopy(spare, 0, data, 0, packetLength);
            return;
        }
        // The length stops just before the marker, so the marker is never handed to dispatch.
        receiveBuffer.setLength(end);
		
        // Update stats
        recvBytes += receiveBuffer.getLength() + 1 + 28;
        recvPackets += 1;
        CommDest from = new CommDest(receivePacket.getAddress(), receivePacket.getPort());
	
	// The simulated loss and delay apply only to received packets; sends are never delayed.
	if (dropRate > 0 || delayMillis > 0) {
	    maybeDelay(from, receiveBuffer);
	} else {
	    dispatch(from, receiveBuffer);
	}
	
    	// Zero the used part so the next end marker scan is not confused by old data
    	System.arraycopy(spare, 0, data, 0, packetLength);
    }

    private final void startThread() {
        running = true;

	// Start the UDP threads
	super.start();

        retransmitter.startRunning();
    }
    
    // Private, persistent datagram objects to avoid wasting huge amounts of
    // time creating them per packet (big performance culprit)
    private Buffer receiveBuffer = new Buffer();
    /**
     * A single packet object is reused for every receive; receiveOne sets its data array to the
     * receive buffer each time.
     */
    private DatagramPacket receivePacket = new DatagramPacket(new byte[CommConstants.MAX_PACKET_SIZE], CommConstants.MAX_PACKET_SIZE);
    
    public final void run() {
        while (running) {
	    try {
		receiveOne();
	    } catch (Exception e) {
		// While closing, the blocked receive fails when the socket closes; that exception is
		// expected and is not printed.
		if (running) {
		    e.printStackTrace();
		}
	    }
        }
    }
    
    private final void stopThread() {
        running = false;
        retransmitter.stopRunning();
    }
    
    
    /**
     * Maybe drop or delay received packets
     */
    private final synchronized void maybeDelay(CommDest from, Buffer buffer) {
	if (Math.random() < dropRate) {
	    // Drop it.
	    return;
	}
	
	if (delayMillis > 0) {
	    // Delay it.
	    // Need to copy payload, since we reuse "buffer" for the next receive.
	    if (delayedBuffers == null) {
		// The delivery thread and the lists are created lazily on the first delayed packet and
		// live until the link stops being bound.
		new Thread(new DelayedDeliveryRunner(this)).start();
		delayedBuffers = new ArrayList(100);
		delayedDests = new ArrayList(100);
		delayedTimes = new ArrayList(100);
	    }
	    
	    // Schedule it.  We have a uniform distribution about the mean,
	    // so the average time should still be mean.
	    double time = (1 - jitterFraction) * delayMillis + 
	    jitterFraction * Math.random() * (2 * delayMillis);
	    
	    time = Math.round(time);
	    delayedTimes.add(new Long(System.currentTimeMillis() + (long)time));
	    delayedDests.add(from);
	    // Copied because the receive buffer is overwritten by the next packet before the delay has
	    // passed.
	    delayedBuffers.add(buffer.copy());
	} else {
	    dispatch(from, buffer);
	}
    }
    
    /**
     * deliver delayed packets that are now due
     */
    private final synchronized void deliverDue() {
	if (this.delayMillis <= 0){
	    return;
	}

	long cur = System.currentTimeMillis();
	
	if (this.delayedTimes != null){
	    for (int i = 0; i < this.delayedTimes.size(); i++){
		// Strictly later than the due time, so a packet is delivered one poll after it becomes due
		// at the earliest.
		if (cur > ((Long)this.delayedTimes.get(i)).longValue()){
		    // All three lists must stay index-aligned: the time is removed before dispatch, the
		    // destination and buffer after reading index i.
		    this.delayedTimes.remove(i);
		    dispatch((CommDest)this.delayedDests.get(i), (Buffer)this.delayedBuffers.get(i));	
		    this.delayedDests.remove(i);
		    this.delayedBuffers.remove(i);
		}
	    }
	}
    }
    
    /**
     * Dispatch data to the appropriate callback.
     */
    private final void dispatch(CommDest from, Buffer buffer) {
	if (buffer.remaining() < 1) {
	    return;
	}
	byte type = buffer.getByte();
    
	// Ack packet
	if (type == 67) {
	    retransmitter.ackReceived(buffer);
	    return;
	}
	
	// Packets with an unknown first byte are treated as unreliable, and the position is rewound so
	// the handler also sees that first byte.
	if (type != CommConstants.TYPE_RELIABLE && type != CommConstants.TYPE_UNRELIABLE) {
	    type = CommConstants.TYPE_UNRELIABLE;
	    buffer.position(0);
	    buffer.markPosition();
	}
	
	switch (type) {
	    case CommConstants.TYPE_RELIABLE:
		retransmitter.onReceive(from, buffer);
		break;
	    case CommConstants.TYPE_UNRELIABLE:
		handler.handleReceived(from, buffer);
	}
    }
    
    /**
     * Returns the packet handler for this link
     */
    protected final PacketHandler getHandler() {
	return handler;
    }
    
    
    public final void closeSocket() {
	//Try to close the socket;
	try {
	    //Tell self we are not isBound
	    isBound = false;
	    // isBound is cleared first so DelayedDeliveryRunner leaves its loop and sendDatagram
	    // refuses further sends.
	    stopThread();
	    this.socket.close();
	    retransmitter.reset();
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
    
    
    
    // The following two methods grant access to the private members isBound 
    // and deliverDue to the DelayedDeliveryRunner class 
    
    static final boolean isBoundOf(ReliableUdpLink inst){
	return inst.isBound;
    }
    
    static final void deliverDueOf(ReliableUdpLink inst){
	inst.deliverDue();
    }
}
