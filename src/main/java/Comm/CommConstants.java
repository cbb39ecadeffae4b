package Comm;

/**
 * Constants and Enumerations used in the low level
 * packet exchange aspect of communication
 */
	
public final class CommConstants 
{	
	
	/** Designates an unreliable packet */
	public static final byte TYPE_UNRELIABLE = -127;
	
	/** Designates a packet that will be acked and retransmitted if necessary */
	public static final byte TYPE_RELIABLE = -128;
	
	/** Marks the end of a datagram's content */  
	public static final byte END_MARKER = 96;
	
	/** String representation of END_MARKER */
	public static final String END_MARKER_STRING = "`";
	
	/** Number of bytes in an entire packet */
	public static final int MAX_PACKET_SIZE = 1372;
	
	/** Number of bytes to use for a sequence number */
	public final static int SEQ_BYTES = 3;
	
	/**
	* The current time, cached once per iteration of the retransmit loop
	* and used for packet send and timeout times.
	*/
	static long currentTime;
}
