package Comm;

import java.nio.ByteBuffer;

/**
 * This class is used to create binary buffers for
 *      transmitting information between networked programs.
 * In general it is very similar to java.nio.ByteBuffer
*/
public final class Buffer
{
    private byte[]               bytes;
    private int                         pos;
    private int                         length;
    private int                mark;
    
    /** Fast access to 2^n */
    private static final long[] powers;

    static {
	// Entries 2^0..2^62; callers index with 8 * size - 1 or 8 * size, so size must be at most 7
	// bytes.
	powers = new long[63];
	for (int i = 0; i < powers.length; ++i){
	    powers[i] = 1L << i;
	}
    }
    
    /**
     * Construct a Buffer of the given size
     */
    public Buffer(int size) {
	this.bytes = new byte[size];
	reset();	
    }

    /**
     * Construct a Buffer with size CommConstants.MAX_PACKET_SIZE
     */
    public Buffer() {
	this(CommConstants.MAX_PACKET_SIZE);
    }

    /**
     * Construct a Buffer directly from a byte array.  It is not copied.
     */
    public Buffer(byte[] data) {
	this.bytes = data;
	reset();
	this.setLength(data.length);
    }
    
    /**
     * Sets the length to the current position and rewinds position and mark.
     */
    public final void flip(){
	this.length = this.pos;
        this.pos = 0;
        this.mark = 0;
    }
    
    /**
     * Access the underlying data
     */
    public final byte[] getData() {
	return bytes;
    }

    /**
     * Coerces to a nio buffer.
     */
    public final ByteBuffer toNio() {
	ByteBuffer b = ByteBuffer.wrap(bytes, 0, getLength());
	b.limit(getLength());
	b.position(getMark());
        b.mark();
	b.position(position());
        return b;
    }
    
    /**
     * Sets the index of the beginning of the next field
     */
    public final void setMark(int i){
	mark = i;
    }
    
    public final int getMark(){
	return mark;
    }

    
    /**
     * Number of bytes we can still put in the buffer
     * We leave one byte unused;  the END_MARKER
     */
    public final int writableSpace() {
	// One byte is held back for the END_MARKER that sendDatagram appends.
	return capacity() - 1 - position();
    }

    /**
     * @return the smaller of n or writableSpace()
     */
    public final int clampToRemaining(int n) {
	return Math.min(n, writableSpace());
    }

    
    /**
     * Length of storage
     */
    public final int capacity() {
	return bytes.length;
    }
    
    /**
     * Resets position and mark and sets the length to the full capacity
     */
    public final void clear() {
	position(0);
	// After clear the length is the full capacity; receiveOne then cuts it back to the marker
	// position.
	setLength(capacity());
	mark = 0;
    }
    
    /**
     * Gets the byte at a given index in the underlying byte array.
     */
    public final byte getByteAt(int b){
	return bytes[b];
    }
    
    /**
     * Sets the mark as the current position
     */
    public final void markPosition(){
	mark = position();
    }
    
    /**
     * Moves current position back to the mark
     */
    public final void resetToMark(){
	position(mark);
    }
    
    /**
     * The current read/write position
     */
    public final int position() {
	return pos;
    }
    
    /**
     * Sets the current read/write position
     */
    public final void position(int p) {
	this.pos = p;
    }

    /**
     * Sets position and mark to 0
     */
    public final void reset() {
	position(0);
	mark = 0;
    }
    
    /**
     * The number of bytes of content.  Set with setLength()
     */
    public final int getLength() {
	return length;
    }

    /**
     * Sets the number of bytes of content.
     */
     
    public final void setLength(int len) {
	length = len;
    }
    
    /**
     * The number of bytes remaining before the end of the content (not capacity) 
     * is reached.
     */
    public final int remaining() {
	return length - pos;
    }
    
    /**
     * Makes a deep copy of this buffer.
     */
    public final Buffer copy() {
	Buffer b = new Buffer(capacity());
	// Copy all of the data
	System.arraycopy(this.bytes, 0, b.bytes, 0, getLength());
	b.setLength(getLength());
	b.position(this.position());
	b.setMark(this.getMark());
	return b;
    }
    
    /**
     * Puts a single byte.
     */
    public final Buffer putByte(byte b) {
        this.bytes[pos++] = b;
        // Each put sets the length to the write position, so writing after a rewind truncates the
        // content at that point.
        this.length = pos;
	return this;
    }

    /**
     * Copies src[srcOffset...srcOffset+length-1] into the Buffer
     */
    public final Buffer putBytes(byte src[], int srcOffset, int length) {
	System.arraycopy(src, srcOffset, this.bytes, pos, length);
	
        pos += length; 
        this.length = pos;
	return this;
    }
    
    /**
     * Copies all of "src" into this Buffer.
     */
    public final Buffer putAll(byte[] src) {
	return putBytes(src, 0, src.length);
    }

    /** 
     * Copies the remaining content of src (from its position) into this Buffer.
     */
    public final Buffer putBuffer(Buffer src) {
	return putBytes(src.getData(), src.position(), src.remaining());
    }

    /**
     * Puts a single boolean, encoded as a byte
     */
    public final Buffer putBoolean(boolean b) {
	return putByte(b ? (byte)1 : (byte)0);
    }
    
    /**
     * Encodes the bottom size bytes of value as an integer
     *
     * Take care that the value put to this function 
     * fits in the right number of bytes, or else it will be interpreted incorrectly.
     */
    public final Buffer putLong(long value, int size) {

	// Check to make sure there's room in the given number of bytes
	if ((value <= -powers[8 * size - 1]) || (value > powers[8 * size - 1])) {
	    System.err.println("Warning:Buffer.put(int,int): size " + size + " is insufficient to encode " + value + "; should be in [" + (-powers[8 * size - 1] + 1) + "," + powers[8 * size - 1] + "]");
	    // Show what called us
	    (new Exception()).printStackTrace();
	    System.err.println("---------------------------------");
	}
    
	for (byte i = 0; i < size; ++i) {
	    // Shift the relevant byte over to the bottom 8 bits
	    byte b = (byte)(value >>> (8 * (size - 1 - i)));
	    this.putByte(b);
	}
		
	return this;
    }
    
    /**
     * Encodes "value" in "size" bytes after shifting it down by
     * 2^(8 * size - 1) - 1, so that non-negative values use the full range.
     */
    public final Buffer putLongOffset(long value, int size) {
        // Offset is 2^(8s-1) - 1; for size 2 that is 32767, so port 65535 is stored as 32768 and
        // port 0 as -32767, both inside the putLong range.
        long minValue = powers[8 * size - 1] - 1;
	value -= minValue;
	return putLong(value, size);
    }
    
    /**
     * Puts a string (treats as ascii)
     *
     * Must have room for length bytes, but does not encode the length itself
     */
    public final Buffer putString(String str) {
	return this.putAll(str.getBytes());
    }
    
    /**
     * Puts a string (treats as ascii), padded with spaces to exactly size bytes.
     * If the string is longer, a warning is printed and it is truncated.
     */
    public final Buffer putPaddedString(String str, int size) {
	byte bytes[] = str.getBytes();
	if (bytes.length > size) {
	    System.err.println("Warning:Buffer.put(String,int): size " + size + " is insufficient to encode " + str);
	    // Show what called us
	    (new Exception()).printStackTrace();
	    System.err.println("---------------------------------");
	    // An over-long string is truncated to exactly size bytes, so the field width stays fixed
	    // either way.
	    return this.putBytes(bytes, 0, size);
	}
    putAll(bytes);
	for (int i = bytes.length; i < size; ++i) {
	    this.putByte((byte)' ');
	}
	return this;
    }
    
    /**
     * Gets the Byte from this buffer
     */
    public final byte getByte() {
	return this.bytes[pos++];
    }
    
    /**
     * Reads bytes from this buffer starting at the current position
     * into the given array "dest".  Fails if this does not contain
     * sufficient bytes.
     *
     * @param offset offset into dest
     * @param numBytes number of bytes to read
     */
    public final void getBytesInto(byte[] dest, int offset, int numBytes) {
	System.arraycopy(this.bytes, this.pos, dest, offset, numBytes);
        this.pos += numBytes;
    }

    /**
     * @see #getBytesInto(byte[], int, int)
     */
    public final void fillBytes(byte[] b) {
	getBytesInto(b, 0, b.length);
    }
    
    /**
     * Gets a Boolean from the buffer.
     */
    public final boolean getBoolean() {
	return getByte() == 1;
    }
    
    /**
     * Return the next <tt>size</tt> bytes from the buffer as an integer.
     * @return the value written.
     */
    public final int getIntSized(int size) {

	// The accumulator value
	int b0 = 0;
	
	for (byte i = 0; i < size; ++i) {
	    // Mask negative bytes to their unsigned value
	    int theByte = this.getByte();
	    // Sign-extended bytes are masked back to 0..255 before being ORed into the accumulator.
	    if (theByte < 0){
		theByte &= 0xFF;
	    }
	    
	    // Append to the lower bytes
	    b0 = b0 | theByte;
	    
	    // Shift left as we go
	    if (i < size - 1) {
		// Don't shift if this is last iteration
		b0 = b0 << 8;
	    }
	}
	
	// Watch for overflow of signed integer
        int max2 = (int)powers[8 * size];
	// Values above half the range are folded negative: with size 2, 0xFFFF becomes -1, while
	// 0x8000 (32768) stays positive to match putLong's range.
	if (b0 > max2 / 2) {
	    b0 = b0 - max2;
	}
	
	return b0;
    }
    
    /**
     * Gets an int that was encoded with putLongOffset.  The "size"
     *      is the number of bytes that will be gotten from the buffer.
     */
    public final int getIntOffset(int size) {
	// Undo the offset applied by putLongOffset.
	return getIntSized(size) + ((int)powers[8 * size - 1] - 1);
    }
            
    /** 
     * Reads size bytes from the current position of the buffer and interprets them as a
     * long integer.
     */
    public final long readLong(int size) {

    	// The accumulator value
    	long b0 = 0;
    	
    	for (byte i = 0; i < size; ++i) {
    	    // Mask negative bytes to their unsigned value
    	    int theByte = this.getByte();
    	    if (theByte < 0){
    		theByte &= 0xFF;
    	    }
    	    
    	    // Append to the lower bytes
    	    b0 = b0 | theByte;
    	    
    	    // Shift left as we go
    	    if (i < size - 1) {
    		// Don't shift if this is last iteration
    		b0 = b0 << 8;
    	    }
    	}
    	
    	// Watch for overflow of signed integer
        long max2 = powers[8 * size];
    	if (b0 > max2 / 2) {
    	    b0 = b0 - max2;
    	}
    	
    	return b0;
        }

    /**
     * Gets a long that was encoded with putLongOffset.  The "size"
     *      is the number of bytes that will be gotten from the buffer.
     */
    public final long getLongOffset(int size) {	 
    	// Adds back the offset that putLongOffset subtracted.
    	return readLong(size) + (powers[8 * size - 1] - 1);
    }


    /**
     *	Gets a String made up of exact <tt>length</tt> bytes from the buffer.
     */
    public final String getString(int length) {
	byte dest[] = new byte[length];	
	fillBytes(dest); 
	return new String(dest);
    }
    
    /**
     * Gets all remaining bytes from the buffer as a string
     */
    public final String getRemainingString() {
	return getString(remaining());
    }
    
    /**
     * Puts each data[i] using sizes[i] bytes.
     *
     * @see #getInts
     */
    public final void putInts(int[] data, int[] sizes) {
	for (int i = 0; i < sizes.length; ++i) {
	    this.putLong(data[i], sizes[i]);
	}
    }
    
    /**
     * Reads an integer array, sizes[i] bytes per element.
     * @param data is modified to contain the result of unpacking
     * @param sizes parameter dictates how to unpack
     */
    public final void getInts(int[] data, int[] sizes) {
	for (int i = 0; i < sizes.length; ++i) {
	    data[i] = this.getIntSized(sizes[i]);
	}
    }
    
}
