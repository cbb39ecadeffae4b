/*
 * Holds a network endpoint as a host, a port and the raw address bytes, and converts it to a
 * "host:port" text form and to a six-byte wire form. toBytes and fromBytes are paired through
 * Buffer. equals and hashCode key on host and port, while compareTo orders by address bytes and
 * then by port.
 */
package Comm;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

/**
 * Represents a networked communications destination, either for a source or destination.
 */
public final class CommDest implements Comparable, Serializable
{
    InetAddress host;
    public int port;
    public byte[] ip;
    
    public CommDest(){
	super();
    }
    
    public CommDest(InetAddress host, int port) {
	this.host = host;
	this.port = port;
	this.ip = host.getAddress();
    }
    
    public CommDest(byte[] _ip, int _port) {
	this.initialize(_ip,_port);
    }

    /**
     * Parses "host:port". ip is assigned last, so any failure, including a port outside 0 to
     * 65535, leaves ip null and valid() false after the error is printed.
     */
    public CommDest(String cdString) {
	StringTokenizer tok;
	try {
	    tok = new StringTokenizer(cdString, ":");
	    host = InetAddress.getByName(tok.nextToken());
	    port = Integer.parseInt(tok.nextToken());
	    if (port < 0 || port > 65535) {
		throw new IllegalArgumentException("Port out of range:" + port);
	    }
	    this.ip = host.getAddress();
	} catch (Exception e) {
	    System.err.println("Bad CDString '" + cdString + "'");
	}
    }
    
    public boolean valid(){
	return this.ip != null; 
    }
    
    /**
     * Human-readable representation
     */
    public String toString() {
	StringBuffer result = new StringBuffer();
	
	for (int i = 0;  i < (ip.length - 1); ++i){
	    // Adding 256 and taking the remainder turns a signed byte into 0 to 255, so -64 prints as
	    // 192.
	    result.append((ip[i] + 256) % 256).append(".");
	}
	
	result.append((ip[ip.length - 1] + 256) % 256).append(":");
	
	result.append(port);
	
	return result.toString();
    }
    
    /**
     * Human-readable representation of the IP only
     */
    public String toIPString() {
	StringBuffer result = new StringBuffer();
	for (int i = 0;  i < (ip.length - 1); ++i){
	    result.append((ip[i] + 256) % 256).append(".");
	}
	result.append((ip[ip.length - 1] + 256) % 256);
	return result.toString();
    }
    
    public final void initialize(byte[] _ip, int _port){
	try {
	    // getByAddress rejects arrays that are not 4 or 16 bytes long; host then stays unset, but
	    // ip is still stored below.
	    this.host = InetAddress.getByAddress(_ip);
	} catch (UnknownHostException e) {
	    e.printStackTrace();
	}
	this.port = _port;
	this.ip = _ip;
    }
    
    
    public int getPort(){
	return this.port;
    }
    
    public byte[] getIP(){
	return this.ip;
    }

    public boolean equals(Object other) {
	
	if (other == null) {
	    return false;
	}
	
	CommDest o = (CommDest) other;
	return (port == o.port) && host.equals(o.host);
    }
    
    public int hashCode() {
	// Built from the same host and port as equals, so equal destinations hash alike.
	return host.hashCode() * 31 + port;
    }
    
    public void toBytes(Buffer buffer){
	byte[] ip = this.getIP();
	// Only the first four address bytes are written, which matches the six-byte count from
	// getByteCount.
	buffer.putByte(ip[ 0 ]);
	buffer.putByte(ip[ 1 ]);
	buffer.putByte(ip[ 2 ]);
	buffer.putByte(ip[ 3 ]);
	
	// The offset encoding lets ports up to 65535 fit in two signed bytes: 8080 is stored as 8080 -
	// 32767 = -24687, and getIntOffset(2) in fromBytes adds 32767 back.
	buffer.putLongOffset(this.getPort(),2);
    }
    
    public static CommDest fromBytes(Buffer buffs){
	byte[] ip = new byte[4];
	ip[0] = buffs.getByte();
	ip[1] = buffs.getByte();
	ip[2] = buffs.getByte();
	ip[3] = buffs.getByte();
	return new CommDest(ip, buffs.getIntOffset(2));
    }
    
    public static int getByteCount(){
	//4 bytes for IP + 2 for port
	return 6;
    }
    
    public int compareTo(Object other){
	    //Helper stuff
	    CommDest o = (CommDest)other;
	    byte[] data0 = this.getIP();
	    byte[] data1 = o.getIP();
	    //Comparison of IP address
	    for(int i=0; i<data0.length; i++){
		// Bytes compare as signed values, so an address byte of 192 (-64) sorts before 10.
		if(data0[i] > data1[i]){
		    return 1;
		}
		if(data0[i] < data1[i]){
		    return -1;
		}
	    }
	    //Compare of ports
	    if(this.getPort() > o.getPort()){
		return 1;
	    }
	    if(this.getPort() < o.getPort()){
		return -1;
	    }
	    return 0;
	}
}
