package com.sun.gi.gamespy;

/**
 * Stand-in for the GameSpy query library's listener interface, under the names the server
 * implements. Key types are 0 for server keys, 1 for player keys and 2 for team keys.
 */
public interface I_2 {
	/** addError: the library reports an error code and message. */
	void I(int code, String message);

	/** countCallback: the number of players (type 1) or teams (type 2). */
	int I(int keyType);

	/** keyListCallback: the keys the listener answers for a key type. */
	int[] Z(int keyType);

	/** serverKeyCallback: the value of a server key, or null. */
	byte[] C(int key);

	/** playerKeyCallback: the value of a key for one player, or null. */
	byte[] I(int key, int index);

	/** teamKeyCallback: the value of a key for one team, or null. */
	byte[] Z(int key, int index);
}
