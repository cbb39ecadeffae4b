package Game.Pregame;

import Comm.Buffer;
import Comm.CommDest;

/**
 * Resends the join request every second, up to 20 times.
 */
class JoinRetryTask implements Runnable {

	JoinRetryTask(ServerBrowser o, CommDest d, Buffer b, String n) { 
	    owner = o;
	    dest = d;
	    // A copy, since the given buffer is one of Global's rotating packet buffers.
	    buffer = b.copy();
	    name = n;
	}

	public final void run() {
	    try {
		int i;
		// Total retry for 20 seconds
		for(i=0 ; i<20 ; i++) {
		    owner.game.sendFormatted(dest, ServerBrowser.getJoinAcceptType(), buffer);

		    // Sleep for 1 second
		    Thread.sleep(1000);

		    // Check for accept or cancel ( ie. joiningDialog is hidden )
		    if(!ServerBrowser.getJoiningDialog(owner).isVisible() || (ServerBrowser.getPendingServer(owner) != dest)) break;
		} 

		// Finally give up
		if(i == 20) {
		    ServerBrowser.setPendingServer(owner, null);
		    ServerBrowser.getJoiningDialog(owner).setLines(new Object[] {"Failed to join "+name, "Failed to connect to "+dest});
		}
	    } catch (Exception e) { e.printStackTrace(); }
	}

	private final CommDest dest;
	private final Buffer buffer;
	private final String name;
	private final ServerBrowser owner;
    }
