package Comm;

/**
 * General-purpose pooling packet (@see PacketEntry) store,
 * since such requests are used heavily in both send and receive.
 * A static array of PacketEntrys are owned by this structure,
 * rather then allocated from the heap runtime.
 * Implmented as circular queue
 */
public final class PacketQueue
{
    /** Population count of list does not grow over this value */
    private PacketEntry [] entries;
    
    private int capacity;
    private int head;
    private int count;
    private int maxCount;
    
    public PacketQueue(int size) {
    	this.capacity = size;
		// Initialize the array to all the individual PacketEntries
		this.entries = new PacketEntry[this.capacity];
		// All entries are allocated up front and reused by init, so push never allocates.
		for (int i = 0; i < size; ++i) {
			entries[i] = new PacketEntry();
		}
		this.head = 0;
		this.count = 0;
    }

    /**
     * Returns information about the queue
     */
    public final String toString() {
		return "packetList(" + this.count + "/" + this.maxCount + "/" +
		    this.capacity + ")";
	}
	
    /**
     * Number of packetEntries currently in queue
     */
    public final int getCount() {
		return this.count;
    }
    
    public final void clear() {
		this.count = 0;
    }
    
    /**
     * Removes the next entry from the queue
     */
    public final void pop() {
		// Removes the first element from the queue
		if (this.count > 0) {
		    this.head = (this.head + 1) % this.capacity;
		    --this.count;
		} else {
		    System.out.println("PacketList.push: failed; count=" + this.count);
		}
    }
    
    /**
     * Gets a reference to an entry at a given index
     */
    private PacketEntry entryAt(int index) {
		return entries[indexAt(index)];
    }
    
    /**
     * Maps from a logical index (0...count-1) to a physical one within
     * the circular buffer.
     */
    private int indexAt(int index) {
    	return (head + index) % capacity;
    }

    /** Append to the most recent end */
    public final void push(int sequence, CommDest dest, Buffer buffer, SendCallback callback) {
	// A full queue drops the new entry with only a printed message; the caller is not told.
	if (count >= capacity) {
	    System.out.println("PacketList.add: failed; size " + capacity + " is insufficient");
	    return;
	}
	// Writes into the pooled entry just past the last live one.
	this.entryAt(count).init(sequence, dest, buffer, callback);
	++count;
	if (count > maxCount) {
	    maxCount = count;
	}
    }

    /**
     * Removes a specific entry from the queue.
     * Does not maintain queue order, but does maintain validity of valid
     * entries.
     */
    public final void removeAt(int index) {
	if ((index >= count) || (index < 0)) {
	    System.out.println("PacketList.remove: invalid argument: index=" + index + ", count=" + count);
	    return;
	}

	// Swap current entry with end element
	PacketEntry temp = entryAt(index);
	--count;
	// The removed entry is swapped to the tail rather than discarded, keeping every pooled object
	// in the array; order is lost, so callers walk the queue backwards while removing.
	entries[indexAt(index)] = entryAt(count);
	entries[indexAt(count)] = temp;
    }
    
    /**
     * Gets the Entry at a specific index in queue.
     */
    public final PacketEntry get(int index) {
	if ((index >= count) || (index < 0)) {
	    System.out.println("PacketList.get: invalid argument: index=" + index +  ", count=" + count);
	    return null;
	} else {
	    return entryAt(index);
	}
    }
}
