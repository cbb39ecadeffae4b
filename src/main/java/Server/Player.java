/*
 * Holds one server slot's client state: connection, name, access level, timers and ping history.
 * connect calls reset before filling in the new client's details, so a slot is reused across
 * clients. Times are in HighResTimer milliseconds.
 */
package Server;

import Comm.CommDest;

import timing.HighResTimer;

public final class Player {
	
	CommDest connection;
	String name;
	
	int slot,clientId,droppedInRow,lastPing,targetSlot,accessLevel;
	
	RoundAckCallback timer;
	
	/**
	 * timeoutAt is a deadline set by resetTimeout, while hasTimedOut uses lastActive.
	 */
	double timeoutAt,lastActive,lastCommandTime;
	/**
	 * Most recent ping first; -1 marks an empty entry.
	 */
	private int[] pings;
	boolean connected,downloading,pingPending,voted,motdSent;
	DownloadSender download;
	
	public Player(int slot) {
		this.slot = slot;
		download = new DownloadSender(this);
		timer = new RoundAckCallback(this,this);
		pings = new int[30];
		reset();
	}
	
	public final void reset() {
		connected = false;
		name = "[no-name]";
		clientId = 0;
		droppedInRow = 0;
		lastPing = -1;
		targetSlot = -1;
		downloading = false;
		for(int i=0; i<pings.length; i++)
			pings[i] = -1;
		pingPending = false;
		timer.startTime = HighResTimer.elapsedMillis();
		// Level 5 passes only the checks CommandModule makes at level 5.
		accessLevel = 5;
		lastCommandTime = 0;
		voted = true;
		motdSent = false;
	}
	public final void connect(CommDest source,String newName,int newClientID,int newTargetedSlot) {
		reset();
		connection = source;
		name = newName;
		clientId = newClientID;
		connected = true;
		droppedInRow = 0;
		voted = true;
		resetTimeout();
		markActive();
		lastPing = -1;
		setTargetSlot(newTargetedSlot);
	}
	
	public final void markActive() {
		lastActive = HighResTimer.elapsedMillis();
	}
	// two minutes from now
	public final void resetTimeout() {
		timeoutAt = HighResTimer.elapsedMillis()+120000.0;
	}
	public final double timeRemaining() {
		return timeoutAt-HighResTimer.elapsedMillis();
	}
	/**
	 * A negative target means the player's own slot.
	 */
	public final void setTargetSlot(int targ) {
		if(targ>=0)
			targetSlot = targ;
		else
			targetSlot = slot;
	}
	/**
	 * Shifts every entry one place older, dropping the oldest, and stores the new ping capped at
	 * 9999.
	 */
	private void recordPing(int p) {
		for(int i=pings.length-1; i>=1; i--)
			pings[i] = pings[i-1];
		pings[0] = Math.min(p,9999);
	}
	public final int getPing() {
		return pings[0];
	}
	/**
	 * Averages only recorded pings, each capped at 1500; for example, 100 and 3000 give 800. With
	 * none recorded it returns 9999.
	 */
	public final int getAveragePing() {
		int num,sum;
		num = 0;
		sum = 0;
		for(int i=0; i<pings.length; i++)
			if(pings[i]!=-1) {
				num++;
				sum+= Math.min(pings[i], 1500);
			}
		if(num==0)
			return 9999;
		else
			return sum/num;
	}
	public final boolean hasTimedOut(double ms,double currentTime) {
		return (currentTime-lastActive)>ms;
	}
	
	static final void addPing(Player player,int p) {
		player.recordPing(p);
	}
}
